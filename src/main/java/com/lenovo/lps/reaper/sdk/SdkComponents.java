package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lenovo.lps.reaper.sdk.config.SdkConfig;
import com.lenovo.lps.reaper.sdk.core.NetworkUtil;
import com.lenovo.lps.reaper.sdk.db.queue.EventQueueManager;
import com.lenovo.lps.reaper.sdk.task.RunnableFactory;

/**
 * The SDK's parts, set up once per process by setUp(context): the config read from the package, the
 * network state, the event queue, the runnable factory, and NetworkChangeReceiver registered for
 * connectivity changes.
 */
public final class SdkComponents {

    private static final SdkComponents instance = new SdkComponents();

    RunnableFactory runnableFactory;
    private EventQueueManager eventQueue;
    private Context context;

    private SdkComponents() {
    }

    public static SdkComponents getInstance() {
        return instance;
    }

    synchronized void setUp(Context appContext) {
        if (context != null) {
            return;
        }
        context = appContext;
        SdkConfig.getInstance().load(appContext);
        NetworkUtil.refresh(appContext);
        eventQueue = new EventQueueManager(appContext);
        runnableFactory = new RunnableFactory(appContext, eventQueue);
        appContext.registerReceiver(new NetworkChangeReceiver(this),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public Context context() {
        return context;
    }

    public EventQueueManager eventQueue() {
        return eventQueue;
    }

    public RunnableFactory runnableFactory() {
        return runnableFactory;
    }
}
