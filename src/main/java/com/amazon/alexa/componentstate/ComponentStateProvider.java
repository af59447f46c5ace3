package com.amazon.alexa.componentstate;

import com.amazon.alexa.messages.Message;

import java.util.Collection;

/**
 * Gives the current state of every component, each as a message (header and payload).
 */
public interface ComponentStateProvider {

    /**
     * One message per component; its header says which interface the state belongs to.
     */
    Collection<Message> getComponentStates();
}
