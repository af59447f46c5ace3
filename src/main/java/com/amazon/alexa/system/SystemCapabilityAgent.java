package com.amazon.alexa.system;

import android.util.Log;

import com.amazon.alexa.CapabilityAgent;
import com.amazon.alexa.MessageBroker;
import com.amazon.alexa.AvailabilityEvent;
import com.amazon.alexa.ActivityStateEvent;
import com.amazon.alexa.AvailabilityState;
import com.amazon.alexa.ComponentContext;
import com.amazon.alexa.ContextRequestEvent;
import com.amazon.alexa.SystemErrorEvent;
import com.amazon.alexa.DirectiveResponder;
import com.amazon.alexa.componentstate.ComponentStateProvider;
import com.amazon.alexa.messages.AvsApiConstants;
import com.amazon.alexa.messages.Message;
import com.amazon.alexa.messages.MessageHeader;
import com.amazon.alexa.messages.MessageName;
import com.amazon.alexa.networking.ResultListener;
import com.amazon.alexa.ExceptionPayload;
import com.amazon.alexa.EndpointPayload;

import dagger.Lazy;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implementation of the AVS System interface.
 */
@Singleton
public class SystemCapabilityAgent extends CapabilityAgent {

    private static final String TAG = SystemCapabilityAgent.class.getSimpleName();

    private final ComponentStateProvider componentState;
    private final Lazy<EndpointManager> lazyEndpointManager;
    private final UserInactivityAuthority inactivityAuthority;
    private final MessageBroker messageBroker;
    /**
     * Starts false, so the first successful synchronization always posts AVAILABLE; the send
     * methods post only on a real change, never twice in a row.
     */
    private boolean available;

    /**
     * Registers itself on the broker in the constructor, so the singleton starts receiving
     * activity, context and error events as soon as it is injected.
     */
    @Inject
    SystemCapabilityAgent(
        MessageBroker messageBroker,
        ComponentStateProvider componentState,
        Lazy<EndpointManager> endpointManager,
        UserInactivityAuthority inactivityAuthority
    ) {
        this.componentState = componentState;
        this.lazyEndpointManager = endpointManager;
        this.inactivityAuthority = inactivityAuthority;
        this.messageBroker = messageBroker;
        this.messageBroker.register(this);
    }

    private void resetInactivity() {
        inactivityAuthority.reset();
    }

    private void setEndpoint(EndpointPayload endpointPayload) {
        // The endpoint manager is fetched lazily, so it is only created when a SetEndpoint
        // directive first arrives.
        lazyEndpointManager.get().setEndpoint(endpointPayload.getEndpoint());
    }

    /**
     * Sends a SynchronizeState event. When expectQuickResponse is true, the response to the
     * event is used to update the availability state.
     *
     * @param expectQuickResponse Whether to track availability from the response
     */
    private void sendSynchronizeState(boolean expectQuickResponse) {
        Message message = Message.create(MessageHeader
            .builder()
            .setNamespace(AvsApiConstants.System.NAMESPACE)
            .setName(AvsApiConstants.System.Events.SynchronizeState.NAME)
            .build());

        ComponentContext.Builder eventBuilder = ComponentContext
            .builder()
            .setMessage(message)
            .setComponentStates(componentState.getComponentStates());

        // Only activity changes track availability; context requests send state without touching
        // it.
        if (expectQuickResponse) {
            // update availability from the response to the SynchronizeState message
            eventBuilder.setResultListener(new StateSyncListener(messageBroker));
        }

        messageBroker.post(eventBuilder.build());
    }

    private void sendUnavailableState() {
        if (available) {
            available = false;
            messageBroker.post(AvailabilityEvent.create(AvailabilityState.UNAVAILABLE));
        }
    }

    private void sendAvailableState() {
        if (!available) {
            available = true;
            messageBroker.post(AvailabilityEvent.create(AvailabilityState.AVAILABLE));
        }
    }

    @Override
    protected void preHandle(final Message message, final DirectiveResponder directiveResponder) {}

    @Override
    protected void handle(final Message message, final DirectiveResponder directiveResponder) {
        MessageName directiveName = message.getHeader().getName();
        if (AvsApiConstants.System.Directives.SetEndpoint.NAME.equals(directiveName)) {
            setEndpoint((EndpointPayload)message.getPayload());
        } else if (AvsApiConstants.System.Directives.ResetUserInactivity.NAME.equals(directiveName)) {
            resetInactivity();
        } else if (!AvsApiConstants.System.Exception.NAME.equals(directiveName)) {
            directiveResponder.unsupported();
            return;
        } else {
            // An Exception directive is only logged and then completed like the handled
            // directives.
            Log.e(TAG, message.getPayload().toString());
        }

        directiveResponder.complete();
    }

    @Override
    protected void cancel(final Message message, final DirectiveResponder directiveResponder) {}

    @Subscribe
    public void on(ActivityStateEvent event) {
        if (event.isActive()) {
            // Becoming active sends state and waits for the reply to decide availability; becoming
            // inactive marks unavailable directly.
            sendSynchronizeState(true);
        } else {
            sendUnavailableState();
        }
    }

    @Subscribe
    public void on(ContextRequestEvent contextRequestEvent) {
        sendSynchronizeState(false);
    }

    @Subscribe
    public void onSystemError(SystemErrorEvent systemErrorEvent) {
        // Errors already handled elsewhere produce no ExceptionEncountered event, so each error is
        // reported at most once.
        if(systemErrorEvent.isHandled()) {
            return;
        }

        ExceptionPayload exceptionPayload =
                ExceptionPayload.builder()
                        .setErrorType(ExceptionPayload.ErrorType.create(systemErrorEvent.getType(), systemErrorEvent.getCode()))
                        .setDescription(systemErrorEvent.getDescription())
                        .build();
        Message event = Message.create(
                MessageHeader.builder()
                        .setNamespace(AvsApiConstants.System.NAMESPACE)
                        .setName(AvsApiConstants.System.Events.ExceptionEncountered.NAME)
                        .build(),
                exceptionPayload);

        // The exception event carries current component states, like SynchronizeState.
        messageBroker.post(ComponentContext.builder().setComponentStates(componentState.getComponentStates()).setMessage(event).build());
    }

    private class StateSyncListener extends ResultListener {

        private final MessageBroker messageBroker;

        StateSyncListener(MessageBroker messageBroker) {
            this.messageBroker = messageBroker;
        }

        @Override
        public void onFailure() {
            sendUnavailableState();
        }

        @Override
        public void onSuccess(Collection<Message> messages) {
            // a SetEndpoint directive in the response keeps the current availability
            for (Message message: messages) {
                if (AvsApiConstants.System.Directives.SetEndpoint.NAME.equals(message.getHeader().getName())) {
                    return;
                }
            }
            sendAvailableState();
        }
    }
}
