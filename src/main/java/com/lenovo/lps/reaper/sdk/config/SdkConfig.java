package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's local configuration: what the app set through the tracker (channel, session key, user
 * agent, referrer, level flag, stored int, settings) and what load() reads from the app's package
 * (version, and the server from the manifest meta-data lenovo:customReaperServer).
 */
public final class SdkConfig {

    /** Manifest meta-data naming the server; a setting of the same name overrides it. */
    public static final String SERVER_KEY = "lenovo:customReaperServer";

    private static final SdkConfig instance = new SdkConfig();

    private final Map<String, String> settings = Collections.synchronizedMap(new HashMap<String, String>());
    private volatile Context context;
    private volatile String manifestServer;
    private int versionCode;
    private String versionName;
    private String channel;
    private String sessionKey;
    private String userAgent;
    private String referrer;
    private int levelFlag;
    private int storedInt = -1;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    /** Reads the app's version and the manifest's server entry. */
    @SuppressWarnings("deprecation")
    public void load(Context context) {
        this.context = context;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
            ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = app.metaData;
            manifestServer = meta == null ? null : meta.getString(SERVER_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            manifestServer = null;
        }
    }

    public String channel() {
        return channel;
    }

    public int versionCode() {
        return versionCode;
    }

    public String versionName() {
        return versionName;
    }

    /** Tracking switch of the local config: on. */
    public boolean isTrackingEnabled() {
        return true;
    }

    /**
     * Local send time unit: 0 sends when the network comes up, 1 at launch, 3 by the check task.
     */
    public int sendTimeUnit() {
        return 0;
    }

    /** The int the app stored (setStoredInt); -1 while none is. */
    public int storedInt() {
        return storedInt;
    }

    /** Whether init records an __INITIAL__ event: off. */
    public boolean isInitialEventEnabled() {
        return false;
    }

    /** Whether a returning network may reload this config. */
    public boolean reloadsOnNetwork() {
        return true;
    }

    /** The server URL events are posted to: the setting, else the manifest; null when neither. */
    public String server() {
        String server = settings.get(SERVER_KEY);
        return server != null ? server : manifestServer;
    }

    /** Whether the config has the app's context (load ran). */
    public boolean isLoaded() {
        return context != null;
    }

    /** Whether a returning network dispatches the stored events. */
    public boolean dispatchesOnNetwork() {
        return true;
    }

    public void setStoredInt(int value) {
        storedInt = value;
    }

    public void setSetting(String name, String value) {
        settings.put(name, value);
    }

    public void setLevelFlag(int level) {
        levelFlag = level;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String sessionKey() {
        return sessionKey;
    }

    public String userAgent() {
        return userAgent;
    }

    public String referrer() {
        return referrer;
    }

    public int levelFlag() {
        return levelFlag;
    }
}
