/*
 * Transfer kinds: MOVING enables both source and destination, LOAD only the destination and UNLOAD
 * only the source.
 */
package unnamed;

public enum TransferType {
    LOAD,
    UNLOAD,
    MOVING;

    public boolean isDestinationEnabled() {
        return this == LOAD || this == MOVING;
    }

    public boolean isSourceEnabled() {
        return this == UNLOAD || this == MOVING;
    }
}
