package unnamed;

/** One row of the print children screen; article is set on ARTICLE rows. */
public final class PrintChildrenRow {
    public final UiArea type;
    public ChildArticle article;

    public PrintChildrenRow(UiArea type) {
        this.type = type;
    }
}
