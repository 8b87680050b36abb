package unnamed;

/** A row of the article search. */
public final class ArticleSearchRow {
    public final ArticleSearchRowType kind;
    public ArticleSearchItem article;

    public ArticleSearchRow(ArticleSearchRowType kind) {
        this.kind = kind;
    }
}
