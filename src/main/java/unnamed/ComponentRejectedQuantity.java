package unnamed;

/** A rejected component quantity to write in ARTICLE_REJECTED_QUANTITIES (quantity as stored, scaled). */
public final class ComponentRejectedQuantity {
    public int parentArticleStageId;
    public int articleId;
    public long quantity;
    public int causalId;
}
