package unnamed;

/** A row of the shipment-check document list: an article (batch) or the title of the unexpected ones. */
public final class DocumentListItem {
    public final DocumentListItemType type;
    public ItemBatch batch;

    public DocumentListItem(DocumentListItemType type) {
        this.type = type;
    }
}
