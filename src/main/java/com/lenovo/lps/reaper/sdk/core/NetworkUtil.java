package com.lenovo.lps.reaper.sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Cached network state: refresh(context) reads it from ConnectivityManager, isConnected() answers
 * from the cache.
 */
public final class NetworkUtil {

    private static volatile boolean connected;
    private static volatile boolean wifi;

    private NetworkUtil() {
    }

    public static void refresh(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
        wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether a network was up at the last refresh. */
    public static boolean isConnected() {
        return connected;
    }

    /** Whether that network is Wi-Fi. */
    public static boolean isWifi() {
        return wifi;
    }
}
