package unnamed;

/** Rows of the shipment-check document list. */
public enum DocumentListItemType {
    ARTICLE, UNEXPECTED_ARTICLES_TITLE
}
