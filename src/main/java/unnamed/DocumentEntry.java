package unnamed;

/**
 * A row a new document can be attached to from the DATI tab. Its fields are DocumentOption's, so
 * the list travels to CameraActivity as the "documentJson" DocumentOption list.
 */
public class DocumentEntry {
    public String tableName;
    public int rowId;
    public String label;
    public String description;
    public Integer alternate;
    public String alternateLabel;
    public String alternateDescription;

    public DocumentEntry(DocumentType type, int rowId, String label, String description) {
        this.tableName = type.tableName;
        this.rowId = rowId;
        this.label = label;
        this.description = description;
    }

    /** alternate: the model article the document may go to instead (with its label and code). */
    public DocumentEntry(DocumentType type, int rowId, String label, String description, Integer alternate, String alternateLabel, String alternateDescription) {
        this(type, rowId, label, description);
        this.alternate = alternate;
        this.alternateLabel = alternateLabel;
        this.alternateDescription = alternateDescription;
    }
}
