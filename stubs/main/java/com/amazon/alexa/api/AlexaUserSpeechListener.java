/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * Told the level of the user's speech while the assistant listens, 0 (silence) to 1 (full scale).
 */
package com.amazon.alexa.api;

public interface AlexaUserSpeechListener {
    void onAlexaUserSpeechVolumeChanged(float scaledVolume);
}
