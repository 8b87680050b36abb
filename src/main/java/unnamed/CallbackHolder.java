package unnamed;

/** The adapter (or other owner) a row holder calls back into; set once when the adapter is built. */
public final class CallbackHolder {
    public final Object owner;

    public CallbackHolder(Object owner) {
        this.owner = owner;
    }
}
