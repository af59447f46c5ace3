package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.config.SdkConfig;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.queue.EventQueueManager;
import com.lenovo.lps.reaper.sdk.http.HttpClient;
import com.lenovo.lps.reaper.sdk.http.HttpRequest;
import com.lenovo.lps.reaper.sdk.util.DetectRequest;
import com.lenovo.lps.reaper.sdk.util.EventLevel;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * Makes the SDK's tasks: storing an event, flushing the queue, sending one level, the launch,
 * check and config tasks, and the __INITIAL__, __DETECT__ and __CUSTOM__ events.
 */
public final class RunnableFactory {

    private static final String TAG = "RunnableFactory";

    private final Context context;
    private final EventQueueManager queue;

    public RunnableFactory(Context context, EventQueueManager queue) {
        this.context = context;
        this.queue = queue;
    }

    /** Stores the event (when there is one), then sends the whole queue when send is true. */
    public Runnable eventTask(final Event event, final boolean send) {
        return new Runnable() {
            @Override
            public void run() {
                // A null event makes this a send-only task; the launch and check tasks use it that
                // way.
                if (event != null) {
                    store(event);
                }
                if (send) {
                    UploadTask.send(context, null);
                }
            }
        };
    }

    /** Sends the queued events of one level, here or as a network task. */
    public Runnable levelSendTask(final EventLevel level, final boolean isSync) {
        return new Runnable() {
            @Override
            public void run() {
                Runnable send = new Runnable() {
                    @Override
                    public void run() {
                        UploadTask.send(context, level);
                    }
                };
                // isSync sends on the calling thread. Otherwise the send is queued behind tasks
                // already dispatched, so events stored before it are included; kind 0 only labels
                // it in the log.
                if (isSync) {
                    send.run();
                } else {
                    TaskDispatcher.getInstance().dispatch(0, send);
                }
            }
        };
    }

    /** Launch task: sends what is queued. */
    public Runnable launchTask() {
        // This is the same task checkTask returns.
        return eventTask(null, true);
    }

    /** Config task: reads the configuration from the app's package again. */
    public Runnable configTask() {
        return new Runnable() {
            @Override
            public void run() {
                SdkConfig.getInstance().load(context);
            }
        };
    }

    /** Check task: sends what is queued. */
    public Runnable checkTask() {
        return eventTask(null, true);
    }

    /** Stores the __INITIAL__ event of this app. */
    public Runnable initialEventTask(final Context appContext) {
        return new Runnable() {
            @Override
            public void run() {
                // The version name is the label and 1 the value.
                store(event("__INITIAL__", appContext.getPackageName(), SdkConfig.getInstance().versionName(), 1));
            }
        };
    }

    /** Probes the URL, stores a __DETECT__ event with its status and time, and tells the caller. */
    public Runnable detectTask(final String detectUrl, final DetectRequest detectRequest) {
        return new Runnable() {
            @Override
            public void run() {
                // elapsed covers URL parsing, the connection and any failure, not only a
                // successful reply.
                long start = System.currentTimeMillis();
                int status;
                try {
                    // Any exception, a malformed URL included, records status -1. The read timeout
                    // is 30,000 ms.
                    status = HttpClient.execute(new HttpRequest(detectUrl, HttpRequest.GET, null,
                            "text/plain", null, 30000)).getStatusCode();
                } catch (Exception e) {
                    status = -1;
                }
                long elapsed = System.currentTimeMillis() - start;
                // The URL is the action, the status the label, and the elapsed milliseconds the
                // value.
                store(event("__DETECT__", detectUrl, String.valueOf(status), elapsed));
                if (detectRequest != null) {
                    // The caller is told on the task's thread, after the event is queued.
                    detectRequest.onResult(status, elapsed);
                }
            }
        };
    }

    /** Stores a __CUSTOM__ event. */
    public Runnable customEventTask(final String eventAction, final String label) {
        return new Runnable() {
            @Override
            public void run() {
                store(event("__CUSTOM__", eventAction, label, 1));
            }
        };
    }

    /** An ordinary (LV1) event of this app. */
    Event event(String category, String action, String label, double value) {
        SdkConfig config = SdkConfig.getInstance();
        // Every event made here is LV1, and the last argument is null.
        return new Event(context.getPackageName(), config.channel(), category, action, label, value,
                config.versionCode(), config.versionName(), EventLevel.LV1, null);
    }

    void store(Event event) {
        // A failure to store is logged, not thrown, so eventTask still goes on to send.
        try {
            queue.add(event);
        } catch (Exception e) {
            Logger.error(TAG, "event not stored: " + e.getMessage(), e);
        }
    }
}
