package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.task.InstalledAppsTask;

/**
 * Tracks the installed packages as an __APPS__ event, its action telling a check-API call from an
 * ordinary one.
 */
final class InstalledAppsTrackTask implements Runnable {

    final AnalyticsTrackerCore tracker;
    final boolean isCheckAPI;

    InstalledAppsTrackTask(AnalyticsTrackerCore analyticsTracker, boolean checkAPI) {
        tracker = analyticsTracker;
        isCheckAPI = checkAPI;
    }

    @Override
    public void run() {
        tracker.trackEventWithParams("__APPS__", isCheckAPI ? "check" : "api",
                InstalledAppsTask.packages(tracker.appContext), 1, null, false);
    }
}
