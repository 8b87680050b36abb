package unnamed;

/** One store movement a confirmed picking list writes (quantity scaled as the database keeps it). */
public final class PickingLine {
    public int articleId;
    public int productionArticleId;
    public Integer lotId;
    public Integer sourceStoreId;
    public Integer destinationStoreId;
    public long quantity;
    public Integer unitId;
}
