/*
 * Pairs a fixed source with a listener that can be set later.
 */
package unnamed;

public final class ListenerHolder{
    public final tv0 source;
    public rv0 listener;

    public ListenerHolder(tv0 taskFuture) {
        this.source = taskFuture;
    }
}
