package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the use-stock dialog checks a quantity against: the quantity still to produce, the stock
 * (per store and lot, and its total) and the stages of the article that multiply per quantity.
 */
public final class StockLimits {
    public BigDecimal remaining;
    public BigDecimal total;
    public ArrayList<StockEntry> stocks;
    public HashSet<Integer> stageIds;
}
