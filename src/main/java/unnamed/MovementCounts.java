package unnamed;

/** The choices of each field of a store movement, as the last lookup counted them. */
public final class MovementCounts {
    public StockCount articles;
    public StockCount lots;
    public StockCount sourceStores;
    public StockCount destinationStores;
}
