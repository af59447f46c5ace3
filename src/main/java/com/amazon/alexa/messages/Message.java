package com.amazon.alexa.messages;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * A directive or event: a header and an optional payload.
 */
@AutoValue
public abstract class Message {

    public abstract MessageHeader getHeader();

    @Nullable
    public abstract Object getPayload();

    /**
     * Shorthand for a message whose payload is null.
     */
    public static Message create(MessageHeader header) {
        return create(header, null);
    }

    /**
     * The header must be non-null; equality compares both header and payload.
     */
    public static Message create(MessageHeader header, @Nullable Object payload) {
        return new AutoValue_Message(header, payload);
    }
}
