package unnamed;

/**
 * Classe che qualifica un insieme di campi di qualsisi tipo
 */
public final class ArraySlots {
    public final Object[] values;
    public final ViewCallback[] actions;

    /**
     * Both arrays have count entries sharing one index; owner is not kept.
     */
    public ArraySlots(int count, OwnerContext owner) {
        this.values = new Object[count];
        this.actions = new ViewCallback[count];
    }
}
