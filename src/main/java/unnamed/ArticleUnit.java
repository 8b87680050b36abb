package unnamed;

/** Article and display unit a document row is allocated to (tAccountingDocumentCheckAllocations). */
public final class ArticleUnit {
    public int articleId;
    public int displayUnitId;
}
