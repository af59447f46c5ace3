/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * Whether some audio is playing that can be stopped, reported to AlexaAudioPlaybackListener.
 */
package com.amazon.alexa.api;

public enum AlexaPlaybackState {
    NONE, STOPPABLE
}
