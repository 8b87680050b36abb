/*
 * Holds one item's texts, with id, title, subtitle, hint and message fixed at construction and
 * order, count, details, maxValue, enabled and parent left open to change. Three constructors fill
 * different subsets, and any field a constructor skips keeps its Java default of null or false.
 */
package unnamed;

public final class ArticleRecord {
    public final Integer id;
    public final String title;
    public final String subtitle;
    public final String hint;
    public final String message;
    public Integer order;
    public Integer count;
    public ConstraintLayoutHelper details;
    public Integer maxValue;
    public boolean enabled;
    public ItemOwner parent;

    /**
     * Sets hint but leaves message, order, count, details and maxValue null.
     */
    public ArticleRecord(Integer id, String title, String subtitle, String hint) {
        this.parent = null;
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
        this.message = null;
    }

    public ArticleRecord(ItemOwner parent, Integer id, String title, String subtitle, String hint, String message, int order, Integer count, ConstraintLayoutHelper details) {
        this.parent = parent;
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
        this.message = message;
        this.order = order;
        this.count = count;
        this.details = details;
    }

    /**
     * Leaves hint, parent, order and count null, and is the only constructor that sets maxValue.
     */
    public ArticleRecord(Integer id, String title, String subtitle, String message, Integer maxValue) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.hint = null;
        this.message = message;
        this.maxValue = maxValue;
    }
}
