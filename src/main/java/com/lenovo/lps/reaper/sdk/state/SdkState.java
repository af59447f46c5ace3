package com.lenovo.lps.reaper.sdk.state;

import com.lenovo.lps.reaper.sdk.util.EventLevel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's running state. The server-side switches (enabled, send policy, event levels, extra
 * tasks) keep their defaults, as no server config is fetched; the named values (once-a-day and
 * twice-a-day markers, session start) are kept here and StorageManager persists the markers.
 */
public final class SdkState {

    public static final String INSTALLED_APPS_TIME = "installedAppsTime";
    public static final String APP_USAGE_TIME = "appUsageTime";
    public static final String SESSION_START = "sessionStart";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; DAY / 2 is 43,200,000 ms, the 12-hour app-usage
     * interval.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final SdkState instance = new SdkState();

    /**
     * Live map shared with StorageManager. A ConcurrentHashMap takes no null values, and the
     * markers are stored as boxed Long.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();
    private final List<String> cached = new CopyOnWriteArrayList<String>();

    private SdkState() {
    }

    public static SdkState getInstance() {
        return instance;
    }

    /** Whether the server config lets the SDK track: yes. */
    public boolean isServerEnabled() {
        return true;
    }

    /** The server config's level for an event: the ordinary LV1. */
    public EventLevel getEventLevel(String category, String action) {
        // category and action are not read; every event gets LV1.
        return EventLevel.LV1;
    }

    /** The server's send policy; -1 while unset. */
    public int getSendPolicy() {
        return -1;
    }

    /** Whether the server asks for the installed apps with each event: no. */
    public boolean shouldTrackInstalledApps() {
        return false;
    }

    /** Whether the server asks for an upload with each event: no. */
    public boolean shouldUpload() {
        return false;
    }

    /** Whether a day has passed since the installed apps were last tracked. */
    public boolean isInstalledAppsDue() {
        return elapsedSince(INSTALLED_APPS_TIME) >= DAY;
    }

    public void markInstalledAppsTracked() {
        values.put(INSTALLED_APPS_TIME, System.currentTimeMillis());
    }

    /** Whether 12 hours have passed since the app usage was last tracked. */
    public boolean isAppUsageDue() {
        return elapsedSince(APP_USAGE_TIME) >= DAY / 2;
    }

    public void markAppUsageTracked() {
        values.put(APP_USAGE_TIME, System.currentTimeMillis());
    }

    /** Reports waiting to be sent by CachedDataSender (JSON bodies). */
    public List<String> getCachedReports() {
        // This is the live list. CopyOnWriteArrayList iterators see a snapshot, so
        // CachedDataSender can remove entries while it iterates.
        return cached;
    }

    /** Milliseconds since the session started. */
    public long getSessionDuration() {
        // Before startSession this is Long.MAX_VALUE.
        return elapsedSince(SESSION_START);
    }

    public void startSession() {
        values.put(SESSION_START, System.currentTimeMillis());
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    /** The live named values, for StorageManager. */
    public Map<String, Object> values() {
        return values;
    }

    private long elapsedSince(String name) {
        Object time = values.get(name);
        // An unset name, or one holding a non-Long, counts as Long.MAX_VALUE elapsed, so a first
        // check is always due. A clock set back gives a negative value, which is not due.
        return time instanceof Long ? System.currentTimeMillis() - (Long) time : Long.MAX_VALUE;
    }
}
