package unnamed;

import java.io.Serializable;

/** A raw-material article offered by the picking list's add-raw search. */
public final class ArticleItem implements Serializable {
    public int id;
    public String code;
    public String description;
}
