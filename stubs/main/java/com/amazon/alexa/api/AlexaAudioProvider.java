/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * The app's microphone, registered with AlexaServices.Recognize.registerAudioProvider.
 */
package com.amazon.alexa.api;

public interface AlexaAudioProvider {
    AlexaProfile getAlexaProfile();

    void startRecording();

    void stopRecording();

    boolean supportsWakewordDetection();
}
