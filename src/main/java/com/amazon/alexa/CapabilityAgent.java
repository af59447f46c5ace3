package com.amazon.alexa;

import com.amazon.alexa.messages.Message;

/**
 * Base of the agents that implement an AVS interface. A directive reaches the agent through
 * {@link #handleDirective}, which pre-handles and then handles it; the responder reports the outcome.
 */
public abstract class CapabilityAgent {

    /**
     * preHandle always runs before handle, on the caller's thread, with the same message and
     * responder; subclasses report the outcome through the responder.
     */
    public void handleDirective(Message message, DirectiveResponder directiveResponder) {
        preHandle(message, directiveResponder);
        handle(message, directiveResponder);
    }

    /**
     * Only forwards to cancel; nothing else happens on cancellation.
     */
    public void cancelDirective(Message message, DirectiveResponder directiveResponder) {
        cancel(message, directiveResponder);
    }

    protected abstract void preHandle(Message message, DirectiveResponder directiveResponder);

    protected abstract void handle(Message message, DirectiveResponder directiveResponder);

    protected abstract void cancel(Message message, DirectiveResponder directiveResponder);
}
