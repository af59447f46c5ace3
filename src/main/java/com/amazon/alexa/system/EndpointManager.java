package com.amazon.alexa.system;

/**
 * Keeps the AVS endpoint the client talks to.
 */
public interface EndpointManager {

    /**
     * Changes the endpoint kept for the client to talk to.
     */
    void setEndpoint(String endpoint);
}
