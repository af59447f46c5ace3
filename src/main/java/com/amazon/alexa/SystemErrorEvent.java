package com.amazon.alexa;

import com.google.auto.value.AutoValue;

/**
 * Posted when an error occurs; an error not yet handled is reported to AVS.
 */
@AutoValue
public abstract class SystemErrorEvent {

    public abstract String getType();

    public abstract int getCode();

    public abstract String getDescription();

    /**
     * False means no component has dealt with it yet, so it still needs reporting.
     */
    public abstract boolean isHandled();

    public static SystemErrorEvent create(String type, int code, String description, boolean handled) {
        return new AutoValue_SystemErrorEvent(type, code, description, handled);
    }
}
