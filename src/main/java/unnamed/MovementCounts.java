package unnamed;

/**
 * The choices of each field of a store movement, as the last lookup counted them. A field the
 * lookup did not count (a store the movement type disables, lots with lot management off) keeps
 * an empty count.
 */
public final class MovementCounts {
    public StockCount articles = new StockCount();
    public StockCount lots = new StockCount();
    public StockCount sourceStores = new StockCount();
    public StockCount destinationStores = new StockCount();
}
