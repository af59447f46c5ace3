package com.amazon.alexa.messages;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Name of a directive or event; in JSON it is the plain string.
 */
@AutoValue
public abstract class MessageName {

    public abstract String getValue();

    public static MessageName create(String value) {
        return new AutoValue_MessageName(value);
    }

    /**
     * Example: the value SetEndpoint is written as the JSON string "SetEndpoint" and read back
     * into an equal MessageName.
     */
    public static TypeAdapter<MessageName> typeAdapter(Gson gson) {
        return new TypeAdapter<MessageName>() {
            @Override
            public void write(JsonWriter out, MessageName name) throws IOException {
                out.value(name.getValue());
            }

            @Override
            public MessageName read(JsonReader in) throws IOException {
                // A JSON null or object here is not a string, so nextString throws
                // IllegalStateException.
                return create(in.nextString());
            }
        };
    }
}
