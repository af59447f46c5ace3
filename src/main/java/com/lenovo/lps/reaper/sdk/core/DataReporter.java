package com.lenovo.lps.reaper.sdk.core;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.lenovo.lps.reaper.sdk.state.SdkState;
import com.lenovo.lps.reaper.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports app usage: each report(context) turns the foreground time per package since the last
 * report into a JSON report and leaves it in SdkState for CachedDataSender.
 */
public final class DataReporter {

    private static final long PERIOD = 12L * 60 * 60 * 1000;

    private long since;

    /** The first report covers the last 12 hours. */
    public void start() {
        since = System.currentTimeMillis() - PERIOD;
    }

    public void report(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        try {
            JSONArray usage = new JSONArray();
            for (UsageStats stats : usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, since, now)) {
                if (stats.getTotalTimeInForeground() > 0) {
                    usage.put(new JSONObject().put("package", stats.getPackageName())
                            .put("foreground", stats.getTotalTimeInForeground()));
                }
            }
            JSONObject report = new JSONObject().put("from", since).put("to", now).put("usage", usage);
            SdkState.getInstance().getCachedReports().add(report.toString());
            since = now;
        } catch (JSONException e) {
            Logger.error("DataReporter", e.getMessage(), e);
        }
    }
}
