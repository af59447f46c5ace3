package com.lenovo.lps.reaper.sdk;

import android.content.Context;

/**
 * The SDK's public entry: each call goes to the shared AnalyticsTrackerCore.
 */
public final class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private final AnalyticsTrackerCore core = AnalyticsTrackerCore.getInstance();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        core.init(context);
    }

    public void showLog(boolean show) {
        core.setLogEnabled(show);
    }

    /** Sends what is queued (on the caller's thread when isSync) and ends the SDK's storage. */
    public void unInitialize(boolean isSync) {
        core.shutdown(isSync);
    }

    public void trackEvent(String category, String action) {
        core.trackEventWithParams(category, action, null, 1, null, false);
    }

    /** Sends the stored events. */
    public void dispatch() {
        core.sendPendingEvents(false);
    }

    /**
     * Stores a setting; "lenovo:customReaperServer" names the server events are posted to, over
     * the manifest's entry of that name.
     */
    public void setSetting(String name, String value) {
        core.setSetting(name, value);
    }
}
