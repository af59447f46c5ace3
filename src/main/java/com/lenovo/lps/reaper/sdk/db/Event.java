package com.lenovo.lps.reaper.sdk.db;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.util.DebugLog;
import com.lenovo.lps.reaper.sdk.util.EventLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked event as it is queued and sent: app, category, action, label, value, level, its
 * parameters and the time it was made.
 */
public final class Event {

    private final String packageName;
    private final String channel;
    private final String category;
    private final String action;
    private final String label;
    private final double value;
    private final int versionCode;
    private final String versionName;
    private final EventLevel level;
    private final ParamMap params;
    private final long time;

    public Event(String packageName, String channel, String category, String action, String label,
            double value, int versionCode, String versionName, EventLevel level, ParamMap params) {
        this.packageName = packageName;
        this.channel = channel;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.level = level;
        this.params = params;
        this.time = System.currentTimeMillis();
    }

    /** An event needs a category and an action. */
    public static boolean check(String category, String action, double value) {
        if (category == null || category.length() == 0) {
            DebugLog.error("event category is empty");
            return false;
        }
        if (action == null || action.length() == 0) {
            DebugLog.error("event action is empty");
            return false;
        }
        return true;
    }

    public EventLevel getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("package", packageName);
        json.put("channel", channel);
        json.put("category", category);
        json.put("action", action);
        json.put("label", label);
        json.put("value", value);
        json.put("versionCode", versionCode);
        json.put("versionName", versionName);
        json.put("level", level.name());
        json.put("time", time);
        if (params != null) {
            json.put("params", new JSONObject(params.toString()));
        }
        return json;
    }
}
