package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * An article of a checked delivery note with its display units (entries). enforceLimit is true for
 * articles on the document, false for articles checked but not on it; the has*Rows flags tell why
 * the document rows of the article cannot be checked.
 */
public final class ItemBatch {
    public String description;
    public String articleCode;
    public final ArrayList<ItemEntry> entries = new ArrayList<>();
    public int articleId;
    /** the article's own unit, for articles not on the document */
    public int defaultDisplayUnitId;
    public boolean hasProductionArticleRows;
    public boolean hasUnitMismatchRows;
    public boolean hasUnconvertibleUnitRows;
    public boolean enforceLimit = true;

    /**
     * True as soon as one entry's quantity is not zero. compareTo ignores scale, so 0.00 counts as
     * zero. An empty batch gives false.
     */
    public final boolean isCheckStarted() {
        ArrayList<ItemEntry> entries = this.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            if (entries.get(i).declaredQuantity.compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean isFlagged() {
        return hasProductionArticleRows || hasUnitMismatchRows || hasUnconvertibleUnitRows;
    }

    /**
     * True when a quantity was declared beyond the document (a unit not on it, or more than it
     * lists). Gives false without checking entries when enforceLimit is off or the batch is
     * flagged. An empty batch also gives false.
     */
    public final boolean hasBadge() {
        if (enforceLimit && !isFlagged()) {
            ArrayList<ItemEntry> entries = this.entries;
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                ItemEntry entry = entries.get(i);
                BigDecimal limit = entry.quantity;
                // an entry without a limit always counts as exceeding it
                if (limit == null || entry.declaredQuantity.compareTo(limit) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test as isCheckStarted, but on rejectedQuantity. An empty batch gives false.
     */
    public final boolean hasRejected() {
        ArrayList<ItemEntry> entries = this.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            if (entries.get(i).rejectedQuantity.compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives false when an entry has a limit and its quantity is below it. Entries without a limit
     * are skipped, a quantity equal to its limit passes, and an empty batch gives true.
     */
    public final boolean isFullyChecked() {
        ArrayList<ItemEntry> entries = this.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            ItemEntry entry = entries.get(i);
            BigDecimal limit = entry.quantity;
            if (limit != null && (limit == null || entry.declaredQuantity.compareTo(limit) < 0)) {
                return false;
            }
        }
        return true;
    }
}
