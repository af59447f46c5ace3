package com.lenovo.lps.reaper.sdk.message;

/**
 * Receives the messages the analytics server sends back in its replies.
 */
public interface OnMsgListener {

    /**
     * Called on whichever thread calls deliver, once per message and listener.
     */
    void onMsg(String message);
}
