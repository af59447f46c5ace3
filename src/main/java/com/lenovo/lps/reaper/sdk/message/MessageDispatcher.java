package com.lenovo.lps.reaper.sdk.message;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the messages the server sent back (non-empty reply bodies) to the registered listeners:
 * deliver(true) starts delivery, stop() stops it, deliver(false) delivers what is pending if
 * started. Messages wait while stopped or while no listener is registered.
 */
public final class MessageDispatcher {

    private static final MessageDispatcher instance = new MessageDispatcher();

    private final List<OnMsgListener> listeners = new CopyOnWriteArrayList<OnMsgListener>();
    private final Queue<String> pending = new ConcurrentLinkedQueue<String>();
    private volatile boolean started;

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public void addListener(OnMsgListener listener) {
        listeners.add(listener);
    }

    /**
     * deliver(true) sets started before the check below, so a start call also flushes whatever was
     * posted while stopped.
     */
    public void deliver(boolean start) {
        if (start) {
            started = true;
        }
        // With no listener registered, messages stay queued instead of being dropped.
        if (!started || listeners.isEmpty()) {
            return;
        }
        String message;
        // poll removes a message before its listeners run, so each message is handed out at most
        // once even when deliveries overlap.
        while ((message = pending.poll()) != null) {
            for (OnMsgListener listener : listeners) {
                listener.onMsg(message);
            }
        }
    }

    public void stop() {
        started = false;
    }

    /** A message from the server waits for the next delivery. */
    public void post(String message) {
        pending.add(message);
    }
}
