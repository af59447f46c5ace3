package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Static helpers for event levels and permission checks.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    /**
     * The level the caller gave for an event wins over the server config; null lets the caller
     * ask the server config instead.
     */
    public static EventLevel getEventLevel(String category, EventLevel level) {
        // category is not read, and the given level comes back unchanged.
        return level;
    }

    /** Whether this app holds the permission. */
    public static boolean hasPermission(Context context, String permission) {
        // Outside an IPC call, checkCallingOrSelfPermission checks this app's own grant.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
