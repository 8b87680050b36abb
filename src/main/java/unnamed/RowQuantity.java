package unnamed;

import java.math.BigDecimal;

/** Stock of a component in one store and lot (quantity in stock, or picked when returning). */
public final class RowQuantity {
    public ComponentItem component;
    public StoreGroup store;
    public StockLot lot;
    public BigDecimal quantity;
    public boolean matchesFilter;

    public Integer getLotId() {
        return lot != null ? lot.id : null;
    }
}
