package unnamed;

import java.util.Objects;

/** Key of a typed picking quantity within a component: store and lot. */
public final class StockKey {
    public final int storeId;
    public final Integer lotId;

    public StockKey(int storeId, Integer lotId) {
        this.storeId = storeId;
        this.lotId = lotId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StockKey && ((StockKey) o).storeId == storeId && Objects.equals(((StockKey) o).lotId, lotId);
    }

    @Override
    public int hashCode() {
        return 31 * storeId + Objects.hashCode(lotId);
    }
}
