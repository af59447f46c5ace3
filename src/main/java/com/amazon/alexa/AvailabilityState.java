package com.amazon.alexa;

/**
 * Whether the assistant can currently be reached.
 */
public enum AvailabilityState {
    /**
     * Only two states; an AvailabilityEvent carries one of them.
     */
    AVAILABLE,
    UNAVAILABLE
}
