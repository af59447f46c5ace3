/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * State of the player's current audio item, reported to AlexaPlayerInfoCardListener.
 */
package com.amazon.alexa.api;

public enum AlexaPlayerInfoState {
    PLAYING, PAUSED, DONE, ERROR, CANCELLED
}
