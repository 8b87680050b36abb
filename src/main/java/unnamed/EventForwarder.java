/*
 * Receives event results as a Callback and posts each one to the host's handler inside a
 * DispatchTask. dispatch() then delivers a result to the active subscription registered in
 * host.subscriptions under this forwarder's target.
 */
package unnamed;

import java.util.Set;

public final class EventForwarder implements Callback {
    public final MessageDispatcher host;
    public final ServiceBinder source;
    public final EventTarget target;
    public Subscription currentSubscription;
    public Set pending;
    public boolean released;

    public EventForwarder(MessageDispatcher dispatcher, ServiceBinder parent, EventTarget processor) {
        this.host = dispatcher;
        this.currentSubscription = null;
        this.pending = null;
        this.released = false;
        this.source = parent;
        this.target = processor;
    }

    @Override
    public final void onResult(EventResult result) {
        // Posting moves delivery off the caller's thread and onto the handler's looper. Results
        // posted this way run in posting order.
        this.host.handler.post(new DispatchTask(this, 19, result));
    }

    public final void dispatch(EventResult event) {
        // The lookup is keyed by target. When no subscription is registered, the result is
        // silently dropped.
        ActiveSubscription stream = (ActiveSubscription) this.host.subscriptions.get(this.target);
        if (stream != null) {
            stream.handleResult(event);
        }
    }
}
