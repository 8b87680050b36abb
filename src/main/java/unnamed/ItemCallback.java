package unnamed;

/**
 * Given by a list screen to its adapter and on to each row holder: the adapter (target) whose data
 * and activity a row's click handler works on.
 */
public final class ItemCallback {
    public final Object target;

    public ItemCallback(Object target) {
        this.target = target;
    }
}
