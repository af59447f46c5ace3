package com.lenovo.lps.reaper.sdk.util;

import android.os.Build;

/**
 * Whether events carry the OS versions (setExtOsFlag), and the two versions: the internal build
 * id and the public release.
 */
public final class OsVersionInfo {

    /**
     * volatile, so a change made on one thread is seen on others.
     */
    private static volatile boolean enabled;

    private OsVersionInfo() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    /** Internal OS version: the build id. */
    public static String getInternalVersion() {
        // Build.DISPLAY is the build ID string shown to users.
        return Build.DISPLAY;
    }

    /** External OS version: the Android release. */
    public static String getExternalVersion() {
        return Build.VERSION.RELEASE;
    }
}
