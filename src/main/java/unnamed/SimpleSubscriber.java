/*
 * Subscriber that passes 1 to the base constructor and keeps a SubscriptionTarget delegate.
 */
package unnamed;

public final class SimpleSubscriber extends BaseSubscriber {

    public final SubscriptionTarget delegate;

    public SimpleSubscriber(SubscriptionTarget delegate) {
        super(1);
        this.delegate = delegate;
    }
}
