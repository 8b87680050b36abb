package unnamed;

/** A store of a history movement: id, code, path prefix (a %s format), description and HTML label. */
public final class StoreLocation {
    public int storeId;
    public String code;
    public String pathPrefix;
    public String description;
    public String label;
}
