package unnamed;

import java.util.ArrayList;

/** The article of a document whose display unit is being chosen, with the units offered. */
public final class DocumentArticleRef {
    public int documentId;
    public int articleId;
    public final ArrayList<DisplayUnitRow> rows = new ArrayList<>();
}
