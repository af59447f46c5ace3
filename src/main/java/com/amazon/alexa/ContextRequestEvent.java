package com.amazon.alexa;

import com.google.auto.value.AutoValue;

/**
 * Posted to ask the components to send their current state.
 */
@AutoValue
public abstract class ContextRequestEvent {

    /**
     * Carries no data, so every instance equals every other.
     */
    public static ContextRequestEvent create() {
        return new AutoValue_ContextRequestEvent();
    }
}
