package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class ItemBatch {
    public String code;
    public String label;
    public final ArrayList entries = new ArrayList();
    public int count;
    public int flags;
    public boolean blocked;
    public boolean paused;
    public boolean archived;
    public boolean enforceLimit = true;

    /**
     * True as soon as one entry's quantity is not zero. compareTo ignores scale, so 0.00 counts as
     * zero. An empty batch gives false.
     */
    public final boolean hasNonZeroQuantity() {
        ArrayList entries = this.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            if (((BatchEntry) entries.get(i)).quantity.compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean isFlagged() {
        return blocked || paused || archived;
    }

    /**
     * Gives false without checking entries when enforceLimit is off or the batch is blocked,
     * paused or archived. An empty batch also gives false.
     */
    public final boolean exceedsLimit() {
        if (enforceLimit && !isFlagged()) {
            ArrayList entries = this.entries;
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                BatchEntry entry = (BatchEntry) entries.get(i);
                BigDecimal limit = entry.limit;
                // an entry without a limit always counts as exceeding it
                if (limit == null || entry.quantity.compareTo(limit) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test as hasNonZeroQuantity, but on secondaryQuantity. An empty batch gives false.
     */
    public final boolean hasNonZeroSecondary() {
        ArrayList entries = this.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            if (((BatchEntry) entries.get(i)).secondaryQuantity.compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives false when an entry has a limit and its quantity is below it. Entries without a limit
     * are skipped, a quantity equal to its limit passes, and an empty batch gives true.
     */
    public final boolean withinLimits() {
        ArrayList entries = this.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            BatchEntry entry = (BatchEntry) entries.get(i);
            BigDecimal limit = entry.limit;
            if (limit != null && (limit == null || entry.quantity.compareTo(limit) < 0)) {
                return false;
            }
        }
        return true;
    }
}
