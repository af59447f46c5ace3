/*
 * Creates and starts the tracker's shared DataReporter on first run, then reports with the
 * tracker's app context.
 */
package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.core.DataReporter;

final class AppUsageTask implements Runnable {

	final AnalyticsTrackerCore tracker;

	AppUsageTask(AnalyticsTrackerCore analyticsTracker) {
		tracker = analyticsTracker;
	}

	@Override
	public void run() {
		if (tracker.dataReporter == null) {
			tracker.dataReporter = new DataReporter();
			tracker.dataReporter.start();
		}
		tracker.dataReporter.report(tracker.appContext);
	}
}
