/*
 * Immutable pairing of a name with an integer priority, both set by the constructor.
 */
package unnamed;

public final class IndexedLabel {
    public final int priority;
    public final String name;

    public IndexedLabel(String name, int priority) {
        this.priority = priority;
        this.name = name;
    }
}
