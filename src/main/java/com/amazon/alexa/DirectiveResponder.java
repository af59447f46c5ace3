package com.amazon.alexa;

/**
 * Receives the outcome of a directive handed to a {@link CapabilityAgent}.
 */
public interface DirectiveResponder {

    void complete();

    /**
     * For a directive the agent cannot handle, in place of complete.
     */
    void unsupported();
}
