package unnamed;

/** Rows of the article search: an article, or the marker that more articles match. */
public enum ArticleSearchRowType {
    ARTICLE, MORE_ARTICLES
}
