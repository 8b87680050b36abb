package unnamed;

/** The store chosen in the settings ("defaultStore"); null storeId = none. */
public final class DefaultStore {
    public Integer storeId;
}
