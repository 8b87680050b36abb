package unnamed;

/**
 * Plain mutable record; boxed order and quantity may be null.
 */
public final class StockItem2 {

    public int id;
    public String code;
    public String name;
    public it.mimedex.iriday.CursorRowMapper type;
    public it.mimedex.iriday.TrackingMode location;
    public Integer order;
    public Integer quantity;

}
