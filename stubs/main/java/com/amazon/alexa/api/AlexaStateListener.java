/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * Told every change of the assistant's state.
 */
package com.amazon.alexa.api;

public interface AlexaStateListener {
    void onAlexaStateChanged(AlexaState alexaState);
}
