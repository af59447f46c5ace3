package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

/**
 * The SDK's user-facing log under the "AnalyticsTrackerLog" tag, written only while showLog(true)
 * is on. b is [status], d is [warning], e is [error]; f, g and h print the instruction banner
 * lines as they are.
 */
public final class DebugLog {

    private static final String TAG = "AnalyticsTrackerLog";

    /** Shared with Logger: both write only while this is on. */
    static volatile boolean enabled;

    private DebugLog() {
    }

    public static void a(boolean enable) {
        enabled = enable;
    }

    public static void a(Throwable t) {
        if (enabled) {
            Log.e(TAG, "[error] " + t, t);
        }
    }

    public static void b(String msg) {
        print(Log.INFO, "[status] " + msg);
    }

    public static void d(String msg) {
        print(Log.WARN, "[warning] " + msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, "[error] " + msg);
    }

    public static void f(String msg) {
        print(Log.INFO, msg);
    }

    public static void g(String msg) {
        print(Log.INFO, msg);
    }

    public static void h(String msg) {
        print(Log.INFO, msg);
    }

    private static void print(int priority, String msg) {
        if (enabled) {
            Log.println(priority, TAG, msg);
        }
    }
}
