/*
 * Records each uncaught throwable as a synchronous severity-0 event, then passes it on to the
 * handler that was the default before.
 */
package com.lenovo.lps.reaper.sdk;

final class CrashReportHandler implements Thread.UncaughtExceptionHandler {

	final AnalyticsTrackerCore tracker;
	final Thread.UncaughtExceptionHandler defaultHandler;

	CrashReportHandler(AnalyticsTrackerCore analyticsTracker,
			Thread.UncaughtExceptionHandler wrappedHandler) {
		tracker = analyticsTracker;
		defaultHandler = wrappedHandler;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		tracker.reportThrowable(e, 0);
		defaultHandler.uncaughtException(t, e);
	}
}
