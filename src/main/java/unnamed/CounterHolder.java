package unnamed;

/**
 * Mutable holder of a single int.
 */
public final class CounterHolder {
    public int count;
}
