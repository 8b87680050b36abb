/*
 * Immutable holder for one ObservedValue reference, set at construction.
 */
package unnamed;

public final class ObjectHolder {
    public final ObservedValue mValue;

    public ObjectHolder(ObservedValue value) {
        this.mValue = value;
    }
}
