package com.amazon.alexa.networking;

import com.amazon.alexa.messages.Message;

import java.util.Collection;

/**
 * Receives the outcome of sending an event: the messages of the response, or a failure.
 */
public abstract class ResultListener {

    /**
     * The messages that came back in the response to the sent event.
     */
    public abstract void onSuccess(Collection<Message> messages);

    public abstract void onFailure();
}
