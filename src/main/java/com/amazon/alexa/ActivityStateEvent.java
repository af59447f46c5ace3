package com.amazon.alexa;

import com.google.auto.value.AutoValue;

/**
 * Posted when the assistant becomes active or inactive.
 */
@AutoValue
public abstract class ActivityStateEvent {

    public abstract boolean isActive();

    /**
     * True when the assistant has just become active, false when it went inactive.
     */
    public static ActivityStateEvent create(boolean active) {
        return new AutoValue_ActivityStateEvent(active);
    }
}
