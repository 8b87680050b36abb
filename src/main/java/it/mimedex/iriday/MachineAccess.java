package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;

import java.math.BigDecimal;

import unnamed.CompanyEnum;
import unnamed.GroupKey;

/** Lookups of LavoriActivity's start and completion checks (StageDetailsTask, CompletionCheckTask). */
public final class MachineAccess {
    private MachineAccess() {}

    /** The article's stock may be used first: Montanelli, a single stage whose model article is stockable. */
    public static boolean canReturn(GroupKey key, ArticleStage stage) {
        return CompanyEnum.MONTANELLI3.isThisCompany() && !key.isGroup() && stage.stageInfo.modelArticleStockable
                && stage.stageInfo.modelArticleId != null;
    }

    /** The article's state (vArticleStates.StateId): 0 = nothing open on it yet. */
    public static int countOpenReturns(ContentResolver resolver, int articleId) {
        Integer state = DbUtils.queryInteger(resolver, IridayProvider.UriTarget.ARTICLE_STATES.getUri(), "StateId", "ArticleId = " + articleId);
        return state == null ? 0 : state;
    }

    public static BigDecimal returnedQuantity(ContentResolver resolver, int articleId) {
        return LavoriUtils.getArticleProducedQuantity(resolver, articleId);
    }

    /** Quantity in stock of the (model) article; a failed lookup counts as none. */
    public static BigDecimal availableQuantity(ContentResolver resolver, Integer stockArticleId) {
        try (Cursor c = resolver.query(IridayProvider.UriTarget.VARTICLE_STOCKS.getUri(), new String[]{"Quantity"},
                "ArticleId = ?", new String[]{String.valueOf(stockArticleId)}, null)) {
            return c != null && c.moveToFirst() && !c.isNull(0) ? DbUtils.toDecimal(c.getLong(0)) : BigDecimal.ZERO;
        } catch (Exception e) {
            ErrorLogger.saveException(e, true);
            return BigDecimal.ZERO;
        }
    }

    /** Some quality control value is already recorded for the stage. */
    public static boolean hasEmployees(ContentResolver resolver, int articleStageId) {
        try (Cursor c = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
                "SELECT 1 FROM tQualityControlValues _va JOIN tQualityControlsForArticleStages _qcas ON _va.QualityControlForArticleStageId = _qcas._id WHERE _qcas.ArticleStageId = ? LIMIT 1",
                new String[]{String.valueOf(articleStageId)}, null)) {
            return c != null && c.moveToNext();
        }
    }
}
