/*
 * Immutable pair of a count and a visibility flag, both set once in the constructor.
 */
package unnamed;

public final class CountFlag {
    public final int count;
    public final boolean visible;

    public CountFlag(int count, boolean visible) {
        this.count = count;
        this.visible = visible;
    }
}
