package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

/**
 * The SDK's internal log: writes to android.util.Log only while showLog(true) is on (the flag
 * DebugLog keeps).
 */
public final class Logger {

    private Logger() {
    }

    /** Whether logging is on. */
    public static boolean isEnabled() {
        // This is the flag DebugLog keeps, so showLog switches both logs together.
        return DebugLog.enabled;
    }

    public static void info(String tag, String msg) {
        if (isEnabled()) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (isEnabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (isEnabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (isEnabled()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (isEnabled()) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }
}
