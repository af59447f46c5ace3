package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.state.SdkState;
import com.lenovo.lps.reaper.sdk.util.DebugLog;

/**
 * Starts a session: its start time is what getSessionDuration measures from.
 */
final class SessionStartTask implements Runnable {

    final AnalyticsTrackerCore tracker;

    SessionStartTask(AnalyticsTrackerCore analyticsTracker) {
        tracker = analyticsTracker;
    }

    @Override
    public void run() {
        SdkState.getInstance().startSession();
        DebugLog.status("session started");
    }
}
