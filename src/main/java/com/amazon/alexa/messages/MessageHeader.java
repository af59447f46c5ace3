package com.amazon.alexa.messages;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * Header of a message: the interface (namespace) and the name within it.
 */
@AutoValue
public abstract class MessageHeader {

    public abstract String getNamespace();

    public abstract MessageName getName();

    /**
     * Namespace and name are both required; build throws IllegalStateException if either is
     * missing.
     */
    public static Builder builder() {
        return new AutoValue_MessageHeader.Builder();
    }

    /**
     * The name goes through MessageName's adapter, so it appears as a plain string.
     */
    public static TypeAdapter<MessageHeader> typeAdapter(Gson gson) {
        return new AutoValue_MessageHeader.GsonTypeAdapter(gson);
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder setNamespace(String namespace);

        public abstract Builder setName(MessageName name);

        public abstract MessageHeader build();
    }
}
