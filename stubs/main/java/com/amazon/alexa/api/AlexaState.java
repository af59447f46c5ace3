/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * States of the assistant, reported to AlexaStateListener.
 */
package com.amazon.alexa.api;

public enum AlexaState {
    PREPARING_TO_LISTEN, LISTENING, FINISHING_LISTENING, THINKING, SPEAKING, IDLE, ERROR
}
