package unnamed;

/**
 * A document a work-detail photo can be attached to, with its optional model-article alternative.
 */
public final class DocumentOption {
    public String tableName;
    public int rowId;
    public String label;
    public String description;
    /** Row of the model article's document, or null when there is none. */
    public Integer alternate;
    public String alternateLabel;
    public String alternateDescription;
}
