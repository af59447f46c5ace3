package com.amazon.alexa;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * Payload of the System SetEndpoint directive.
 */
@AutoValue
public abstract class EndpointPayload {

    public abstract String getEndpoint();

    /**
     * The endpoint must be non-null; AutoValue throws NullPointerException otherwise.
     */
    public static EndpointPayload create(String endpoint) {
        return new AutoValue_EndpointPayload(endpoint);
    }

    public static TypeAdapter<EndpointPayload> typeAdapter(Gson gson) {
        return new AutoValue_EndpointPayload.GsonTypeAdapter(gson);
    }
}
