package com.amazon.alexa;

import android.support.annotation.Nullable;

import com.amazon.alexa.messages.Message;
import com.amazon.alexa.networking.ResultListener;
import com.google.auto.value.AutoValue;

import java.util.Collection;

/**
 * An event message to send together with the current component states; the result listener, if
 * any, receives the response.
 */
@AutoValue
public abstract class ComponentContext {

    public abstract Message getMessage();

    public abstract Collection<Message> getComponentStates();

    /**
     * Optional: a builder that never sets it builds with null here.
     */
    @Nullable
    public abstract ResultListener getResultListener();

    public static Builder builder() {
        return new AutoValue_ComponentContext.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder setMessage(Message message);

        public abstract Builder setComponentStates(Collection<Message> componentStates);

        public abstract Builder setResultListener(ResultListener resultListener);

        /**
         * Throws IllegalStateException if the message or the component states were never set;
         * passing null to their setters throws at once.
         */
        public abstract ComponentContext build();
    }
}
