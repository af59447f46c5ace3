package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.SdkComponents;
import com.lenovo.lps.reaper.sdk.config.SdkConfig;
import com.lenovo.lps.reaper.sdk.core.NetworkUtil;
import com.lenovo.lps.reaper.sdk.db.queue.EventQueueManager;
import com.lenovo.lps.reaper.sdk.http.HttpClient;
import com.lenovo.lps.reaper.sdk.http.HttpRequest;
import com.lenovo.lps.reaper.sdk.http.HttpResponse;
import com.lenovo.lps.reaper.sdk.message.MessageDispatcher;
import com.lenovo.lps.reaper.sdk.util.DebugLog;
import com.lenovo.lps.reaper.sdk.util.EventLevel;
import com.lenovo.lps.reaper.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Sends the queued events to the server (only over Wi-Fi when asked). send() is the sending the
 * other tasks share: batches of queued events are posted as JSON, and a batch leaves the queue
 * only when the server answers 2xx; offline, or without a server, nothing is sent.
 */
public final class UploadTask implements Runnable {

    private static final String TAG = "UploadTask";
    /**
     * At most 50 events go in one post, so 120 queued events go as 50, 50 and 20.
     */
    private static final int BATCH = 50;

    private final boolean hasOnlyWifi;

    public UploadTask(boolean hasOnlyWifi) {
        this.hasOnlyWifi = hasOnlyWifi;
    }

    @Override
    public void run() {
        Context context = SdkComponents.getInstance().context();
        // The network is refreshed first, so the Wi-Fi test sees its current state.
        NetworkUtil.refresh(context);
        if (hasOnlyWifi && !NetworkUtil.isWifi()) {
            DebugLog.warning("not on wifi, upload skipped");
            return;
        }
        send(context, null);
    }

    /** Sends the queued events of the level (all levels when null) while the server takes them. */
    static void send(Context context, EventLevel level) {
        // send refreshes again, because other tasks call it directly.
        NetworkUtil.refresh(context);
        if (!NetworkUtil.isConnected()) {
            DebugLog.status("network is offline");
            return;
        }
        String server = SdkConfig.getInstance().server();
        if (server == null) {
            DebugLog.error("no server: set \"" + SdkConfig.SERVER_KEY + "\" in the manifest or as a setting");
            return;
        }
        EventQueueManager queue = SdkComponents.getInstance().eventQueue();
        try {
            LinkedHashMap<Long, String> batch;
            // peek leaves events queued. They leave only through remove after a 2xx, so a failure
            // at any step keeps them.
            while (!(batch = queue.peek(level, BATCH)).isEmpty()) {
                JSONArray events = new JSONArray();
                for (String event : batch.values()) {
                    // Each stored event must parse as a JSON object. A JSONException ends the
                    // whole send with the batch still queued.
                    events.put(new JSONObject(event));
                }
                // The body fields are read per batch, so a change between batches shows in the
                // next post.
                SdkConfig config = SdkConfig.getInstance();
                JSONObject body = new JSONObject();
                body.put("sessionKey", config.sessionKey());
                body.put("referrer", config.referrer());
                body.put("levelFlag", config.levelFlag());
                body.put("events", events);
                // A failed post ends the send, and later batches wait for the next one.
                if (!post(server, body.toString())) {
                    return;
                }
                // Only this batch's keys are removed, so events queued meanwhile stay.
                queue.remove(batch.keySet());
                Logger.debug(TAG, batch.size() + " events sent");
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    /** Posts a JSON body; true when the server answered 2xx (its reply, if any, is a message). */
    static boolean post(String server, String body) {
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            String userAgent = SdkConfig.getInstance().userAgent();
            if (userAgent != null) {
                headers.put("User-Agent", userAgent);
            }
            HttpResponse response = HttpClient.execute(new HttpRequest(server, HttpRequest.POST,
                    body.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8", headers, 30000));
            int status = response.getStatusCode();
            // Only 200 to 299 count as taken; a 3xx or 4xx reply keeps the events.
            if (status < 200 || status > 299) {
                DebugLog.warning("server answered " + status + ", events kept");
                return false;
            }
            String reply = response.getBody();
            if (reply != null && reply.length() > 0) {
                MessageDispatcher.getInstance().post(reply);
            }
            return true;
        } catch (Exception e) {
            DebugLog.warning("server not reached, events kept: " + e);
            return false;
        }
    }
}
