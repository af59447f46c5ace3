/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * Told whether audio that can be stopped is playing.
 */
package com.amazon.alexa.api;

public interface AlexaAudioPlaybackListener {
    void onAudioPlaybackChanged(AlexaPlaybackState alexaPlaybackState);
}
