package unnamed;

/** A store holding stock of picking list components (shared by all components). */
public final class StoreGroup {
    public int storeId;
    public String hierarchyString;
    /** html path: the ancestors in grey, the store code in bold */
    public String displayPath;
}
