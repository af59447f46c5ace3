package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.config.SdkConfig;
import com.lenovo.lps.reaper.sdk.state.SdkState;

import java.util.List;

/**
 * Posts the reports SdkState holds (SdkState.getCachedReports()) to the server, each dropped once the server
 * took it; sent as a task it sends the queued events too.
 */
public final class CachedDataSender implements Runnable {

    private final Context context;
    private final boolean isTaskSend;

    public CachedDataSender(Context context, boolean isTaskSend) {
        this.context = context;
        this.isTaskSend = isTaskSend;
    }

    @Override
    public void run() {
        String server = SdkConfig.getInstance().server();
        List<String> cached = SdkState.getInstance().getCachedReports();
        if (server != null) {
            // The loop sees a snapshot of the CopyOnWriteArrayList, so removing inside it is
            // allowed.
            for (String report : cached) {
                // The first failed post stops the loop, and the rest stay in order for a later
                // run.
                if (!UploadTask.post(server, report)) {
                    break;
                }
                // remove drops the first equal string, so duplicate reports go one per successful
                // post.
                cached.remove(report);
            }
        }
        if (isTaskSend) {
            UploadTask.send(context, null);
        }
    }
}
