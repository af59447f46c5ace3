package com.amazon.alexa.system;

import com.amazon.alexa.ActivityStateEvent;
import com.amazon.alexa.AvailabilityEvent;
import com.amazon.alexa.AvailabilityState;
import com.amazon.alexa.ComponentContext;
import com.amazon.alexa.DirectiveResponder;
import com.amazon.alexa.EndpointPayload;
import com.amazon.alexa.ExceptionPayload;
import com.amazon.alexa.MessageBroker;
import com.amazon.alexa.SystemErrorEvent;
import com.amazon.alexa.messages.AvsApiConstants;
import com.amazon.alexa.messages.Message;
import com.amazon.alexa.messages.MessageHeader;
import com.amazon.alexa.messages.MessageName;
import com.amazon.alexa.networking.adapters.AutoValueAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The agent is wired to a real MessageBroker. Sink records every context and availability change
 * it posts, and the responder, endpoint manager and reset hook all append to one calls list, so
 * their order is checked together.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemCapabilityAgentTest {

    private final List<ComponentContext> contexts = new ArrayList<>();
    private final List<AvailabilityState> availability = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    /**
     * A single shared instance, so the tests can check that the agent hands these component states
     * through unchanged.
     */
    private final Collection<Message> states = Collections.singletonList(
            Message.create(header("SpeechSynthesizer", "SpeechState")));
    private MessageBroker broker;
    private SystemCapabilityAgent agent;

    public class Sink {
        @Subscribe
        public void on(ComponentContext context) {
            contexts.add(context);
        }

        @Subscribe
        public void on(AvailabilityEvent event) {
            availability.add(event.getAvailabilityState());
        }
    }

    private final DirectiveResponder responder = new DirectiveResponder() {
        @Override
        public void complete() {
            calls.add("complete");
        }

        @Override
        public void unsupported() {
            calls.add("unsupported");
        }
    };

    @Before
    public void setUp() {
        broker = new MessageBroker();
        broker.register(new Sink());
        EndpointManager endpointManager = endpoint -> calls.add("endpoint " + endpoint);
        agent = new SystemCapabilityAgent(broker, () -> states, () -> endpointManager,
                () -> calls.add("reset"));
    }

    private static MessageHeader header(String namespace, String name) {
        return MessageHeader.builder().setNamespace(namespace).setName(MessageName.create(name)).build();
    }

    private static Message system(MessageName name, Object payload) {
        return Message.create(MessageHeader.builder().setNamespace(AvsApiConstants.System.NAMESPACE)
                .setName(name).build(), payload);
    }

    /** Goes active and returns the SynchronizeState context the agent posted. */
    private ComponentContext activate() {
        // Cleared so the assertion sees only this activation. Going active must post exactly one
        // context.
        contexts.clear();
        broker.post(ActivityStateEvent.create(true));
        assertEquals(1, contexts.size());
        return contexts.get(0);
    }

    @Test
    public void activeEventSynchronizesStateAndSuccessMakesAvailableOnce() {
        ComponentContext context = activate();
        assertEquals(AvsApiConstants.System.NAMESPACE, context.getMessage().getHeader().getNamespace());
        assertEquals(AvsApiConstants.System.Events.SynchronizeState.NAME,
                context.getMessage().getHeader().getName());
        assertEquals(states, context.getComponentStates());
        assertNotNull(context.getResultListener());

        // A sync response that carries directives must not make the agent available yet.
        context.getResultListener().onSuccess(Collections.singletonList(
                system(AvsApiConstants.System.Directives.SetEndpoint.NAME, EndpointPayload.create("https://localhost:1"))));
        assertEquals(Collections.emptyList(), availability);

        // An empty response succeeds. A second success, even through a fresh activation, must not
        // post AVAILABLE again.
        context.getResultListener().onSuccess(Collections.<Message>emptyList());
        activate().getResultListener().onSuccess(Collections.<Message>emptyList());
        assertEquals(Collections.singletonList(AvailabilityState.AVAILABLE), availability);

        // Two inactive events in a row must yield a single UNAVAILABLE, since only changes are
        // posted.
        broker.post(ActivityStateEvent.create(false));
        broker.post(ActivityStateEvent.create(false));
        assertEquals(Arrays.asList(AvailabilityState.AVAILABLE, AvailabilityState.UNAVAILABLE),
                availability);
    }

    @Test
    public void failedSynchronizationMakesUnavailable() {
        activate().getResultListener().onSuccess(Collections.<Message>emptyList());
        // A failed sync after being available must post UNAVAILABLE.
        activate().getResultListener().onFailure();
        assertEquals(Arrays.asList(AvailabilityState.AVAILABLE, AvailabilityState.UNAVAILABLE),
                availability);
    }

    @Test
    public void directivesAreHandledOrAnsweredUnsupported() {
        // Expected order: SetEndpoint passes the URL to the endpoint manager and then completes.
        // ResetUserInactivity calls the reset hook and then completes. Exception only completes,
        // and an unknown name is answered unsupported.
        agent.handleDirective(system(AvsApiConstants.System.Directives.SetEndpoint.NAME,
                EndpointPayload.create("https://localhost:1")), responder);
        agent.handleDirective(system(AvsApiConstants.System.Directives.ResetUserInactivity.NAME, null), responder);
        agent.handleDirective(system(AvsApiConstants.System.Exception.NAME, "{\"code\":\"INTERNAL_ERROR\"}"), responder);
        agent.handleDirective(system(MessageName.create("Unknown"), null), responder);
        assertEquals(Arrays.asList("endpoint https://localhost:1", "complete", "reset", "complete",
                "complete", "unsupported"), calls);
    }

    @Test
    public void unhandledSystemErrorIsReportedOnce() {
        // An error event whose last argument is true must post nothing.
        broker.post(SystemErrorEvent.create("INTERNAL_ERROR", 500, "handled", true));
        assertTrue(contexts.isEmpty());

        broker.post(SystemErrorEvent.create("INTERNAL_ERROR", 500, "boom", false));
        assertEquals(1, contexts.size());
        ComponentContext context = contexts.get(0);
        assertEquals(AvsApiConstants.System.Events.ExceptionEncountered.NAME,
                context.getMessage().getHeader().getName());
        assertEquals(states, context.getComponentStates());
        ExceptionPayload payload = (ExceptionPayload) context.getMessage().getPayload();
        // The code and status come from the event, and the description is the event's message.
        assertEquals(ExceptionPayload.ErrorType.create("INTERNAL_ERROR", 500), payload.getErrorType());
        assertEquals("boom", payload.getDescription());
    }

    @Test
    public void messageHeaderRoundTripsThroughAutoValueGson() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(AutoValueAdapterFactory.createFactory()).create();
        MessageHeader header = header(AvsApiConstants.System.NAMESPACE, "SynchronizeState");
        String json = gson.toJson(header);
        // The string is compared exactly, so field order matters, and the name must serialize as a
        // plain string.
        assertEquals("{\"namespace\":\"System\",\"name\":\"SynchronizeState\"}", json);
        assertEquals(header, gson.fromJson(json, MessageHeader.class));
    }
}
