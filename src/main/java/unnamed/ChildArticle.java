package unnamed;

/** A child article (model article of a BOM child) offered on the print children screen. */
public final class ChildArticle {
    public int id;
    public String code;
    public String description;
    public ArticleImage image;
}
