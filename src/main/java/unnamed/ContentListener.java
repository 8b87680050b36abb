package unnamed;

/**
 * The screen that owns a shipment-check list adapter (document fragment, article search or unit
 * choice dialog); the row click handlers reach it through the adapter.
 */
public final class ContentListener {
    public final Object owner;

    // The kind tells the owners apart; every owner is reached the same way.
    public ContentListener(Object owner, byte kind) {
        this.owner = owner;
    }
}
