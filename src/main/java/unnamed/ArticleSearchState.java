package unnamed;

/** The article search dialog's document and its latest result (the list adapter reads it). */
public final class ArticleSearchState {
    public int documentId;
    public ArticleSearchResult searchResult = new ArticleSearchResult();
}
