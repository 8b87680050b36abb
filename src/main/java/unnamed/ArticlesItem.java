package unnamed;

/** Row of the articles list: its kind, the article, and its state order (lower first). */
public final class ArticlesItem {
    public GroupingMode mode;
    public StageDetails stage;
    public int sortIndex;
}
