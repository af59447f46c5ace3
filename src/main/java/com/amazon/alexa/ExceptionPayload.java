package com.amazon.alexa;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * Payload of the System ExceptionEncountered event.
 */
@AutoValue
public abstract class ExceptionPayload {

    public abstract ErrorType getErrorType();

    public abstract String getDescription();

    /**
     * Both error type and description are required; build throws IllegalStateException if either
     * is unset.
     */
    public static Builder builder() {
        return new AutoValue_ExceptionPayload.Builder();
    }

    public static TypeAdapter<ExceptionPayload> typeAdapter(Gson gson) {
        return new AutoValue_ExceptionPayload.GsonTypeAdapter(gson);
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder setErrorType(ErrorType errorType);

        public abstract Builder setDescription(String description);

        public abstract ExceptionPayload build();
    }

    /**
     * The error's type and numeric code, serialised as a nested object of the payload.
     */
    @AutoValue
    public abstract static class ErrorType {

        public abstract String getType();

        public abstract int getCode();

        /**
         * The type must be non-null; the code may be any int.
         */
        public static ErrorType create(String type, int code) {
            return new AutoValue_ExceptionPayload_ErrorType(type, code);
        }

        public static TypeAdapter<ErrorType> typeAdapter(Gson gson) {
            return new AutoValue_ExceptionPayload_ErrorType.GsonTypeAdapter(gson);
        }
    }
}
