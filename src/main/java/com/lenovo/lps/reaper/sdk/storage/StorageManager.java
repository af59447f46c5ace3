package com.lenovo.lps.reaper.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lps.reaper.sdk.state.SdkState;

import java.util.Map;

/**
 * Keeps SdkState's once-a-day and twice-a-day markers across runs in the SDK's preferences:
 * restore() reads them back after init, save() saves them at shutdown.
 */
public final class StorageManager {

    /**
     * Only these two markers persist. SESSION_START does not, so every run starts without a
     * session start.
     */
    private static final String[] KEYS = {SdkState.INSTALLED_APPS_TIME, SdkState.APP_USAGE_TIME};
    private static StorageManager instance;

    private final SharedPreferences prefs;

    private StorageManager(Context context) {
        prefs = context.getSharedPreferences("reaper_sdk_state", Context.MODE_PRIVATE);
    }

    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            // The application context of the first caller is kept, not the context the caller
            // passed.
            instance = new StorageManager(context.getApplicationContext());
        }
        return instance;
    }

    public void restore() {
        Map<String, Object> values = SdkState.getInstance().values();
        for (String key : KEYS) {
            // A marker already set in this run is not replaced by an older saved one.
            if (prefs.contains(key) && !values.containsKey(key)) {
                values.put(key, prefs.getLong(key, 0));
            }
        }
    }

    public void save() {
        Map<String, Object> values = SdkState.getInstance().values();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : KEYS) {
            Object time = values.get(key);
            // Unset markers are skipped, so their saved values stay in the preferences.
            if (time instanceof Long) {
                editor.putLong(key, (Long) time);
            }
        }
        // apply writes in the background and reports no failure.
        editor.apply();
    }
}
