/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * Microphone profile an AlexaAudioProvider declares.
 */
package com.amazon.alexa.api;

public enum AlexaProfile {
    NEAR_FIELD
}
