package com.amazon.alexa;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;

/**
 * Carries events between components. Subscribers receive an event in the posting thread, before
 * post returns.
 */
@Singleton
public class MessageBroker {

    /**
     * A private bus, not EventBus.getDefault(): only subscribers registered here receive its
     * events.
     */
    private final EventBus eventBus = EventBus.builder().build();

    @Inject
    public MessageBroker() {}

    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    public void post(Object event) {
        eventBus.post(event);
    }
}
