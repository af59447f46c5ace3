package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

/**
 * The SDK's internal log: writes to android.util.Log only while showLog(true) is on (the flag
 * DebugLog keeps). b is debug, c info, e error, a(tag, msg, t) error with its throwable.
 */
public final class Logger {

    private Logger() {
    }

    /** Whether logging is on. */
    public static boolean a() {
        return DebugLog.enabled;
    }

    public static void a(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void b(String tag, String msg) {
        debug(tag, msg);
    }

    public static void c(String tag, String msg) {
        if (a()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (a()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (a()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (a()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (a()) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }
}
