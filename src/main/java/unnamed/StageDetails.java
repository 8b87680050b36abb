package unnamed;

import java.math.BigDecimal;

import it.mimedex.iriday.CursorRecord;

/**
 * The article of a (non-group) stage as the stage loader reads it (ArticleStageDataLoader.fillArticle),
 * shared by the stages of one article: ArticleStage.stageInfo.
 */
public final class StageDetails implements OrderNames {
    public final boolean isDeferred;
    public int articleId;
    public String articleCode;
    public Integer modelArticleId;
    public String modelArticleCode;
    public boolean modelArticleStockable;
    public String description;
    public CursorRecord unit;
    public boolean imageCached;
    public BigDecimal quantity;
    public WorkRecord productionOrder;
    /** List data PopolaLavoriTask adds for the articles topic. */
    public int stateId;
    public boolean hasActiveUser;
    public Double userPriority;
    public boolean isRework;
    public boolean hasQuantity;
    public BigDecimal producedQuantity;

    public StageDetails(MesMode mode) {
        this.isDeferred = (mode == MesMode.DEFERRED_REPORT_INSERT);
    }

    @Override
    public String getOrderName() {
        return articleCode;
    }

    @Override
    public String getCustomerOrderName() {
        return description;
    }

    @Override
    public String getOrderNumber() {
        return modelArticleCode;
    }
}
