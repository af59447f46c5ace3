package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's tasks one after another on a background thread, in the order they came, so an
 * event is stored before a later dispatch sends it. The kind only names the task in the log:
 * 0 network, 1 event, 2 config and level sends, 3 session and launch.
 */
public final class TaskDispatcher {

    private static final String TAG = "TaskDispatcher";
    private static final TaskDispatcher instance = new TaskDispatcher();

    /**
     * With one thread, tasks never overlap and run in dispatch order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "reaper-tasks");
            // A daemon thread does not keep the process alive on exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskDispatcher() {
    }

    public static TaskDispatcher getInstance() {
        return instance;
    }

    public void dispatch(final int kind, final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Catching Exception keeps one failing task from stopping later ones. An Error is
                // not caught.
                try {
                    task.run();
                } catch (Exception e) {
                    Logger.error(TAG, "task of kind " + kind + " failed: " + e.getMessage(), e);
                }
            }
        });
    }
}
