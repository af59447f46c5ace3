package com.amazon.alexa;

import com.google.auto.value.AutoValue;

/**
 * Posted when the availability of the assistant changes.
 */
@AutoValue
public abstract class AvailabilityEvent {

    public abstract AvailabilityState getAvailabilityState();

    /**
     * AutoValue rejects a null state here with a NullPointerException.
     */
    public static AvailabilityEvent create(AvailabilityState availabilityState) {
        return new AutoValue_AvailabilityEvent(availabilityState);
    }
}
