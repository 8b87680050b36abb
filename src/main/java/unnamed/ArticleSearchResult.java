package unnamed;

import java.util.ArrayList;

/** Result of one article search: the text searched and the rows found. */
public final class ArticleSearchResult {
    public String text;
    public final ArrayList<ArticleSearchRow> items = new ArrayList<>();
}
