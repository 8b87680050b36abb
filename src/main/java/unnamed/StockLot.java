package unnamed;

/** A lot (or serial number) of a component in stock. */
public final class StockLot {
    public int id;
    public String code;
}
