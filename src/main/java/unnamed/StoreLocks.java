package unnamed;

/**
 * The stores locked on the store movements screen, kept across movements: one for loads and
 * unloads, and a source and a destination store for moves.
 */
public final class StoreLocks {
    public Integer storeId;
    public Integer sourceStoreId;
    public Integer destinationStoreId;
}
