package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

/**
 * The SDK's user-facing log under the "AnalyticsTrackerLog" tag, written only while showLog(true)
 * is on. status is [status], warning is [warning], error is [error]; border, heading and line
 * print the instruction banner lines as they are.
 */
public final class DebugLog {

    private static final String TAG = "AnalyticsTrackerLog";

    /** Shared with Logger: both write only while this is on. */
    static volatile boolean enabled;

    private DebugLog() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * The throwable's stack trace is logged with it, and no message is needed.
     */
    public static void error(Throwable t) {
        if (enabled) {
            Log.e(TAG, "[error] " + t, t);
        }
    }

    public static void status(String msg) {
        print(Log.INFO, "[status] " + msg);
    }

    public static void warning(String msg) {
        print(Log.WARN, "[warning] " + msg);
    }

    public static void error(String msg) {
        print(Log.ERROR, "[error] " + msg);
    }

    public static void border(String msg) {
        print(Log.INFO, msg);
    }

    public static void heading(String msg) {
        print(Log.INFO, msg);
    }

    public static void line(String msg) {
        print(Log.INFO, msg);
    }

    private static void print(int priority, String msg) {
        if (enabled) {
            // Everything goes out under the one tag, at the priority given.
            Log.println(priority, TAG, msg);
        }
    }
}
