package unnamed;

import java.math.BigDecimal;

/** Stock of an article in one store and lot (lotId null without a lot). */
public final class StockEntry {
    public int storeId;
    public Integer lotId;
    public BigDecimal quantity;
}
