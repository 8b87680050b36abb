/*
 * Computes stock limits for an article stage in the background. The first part is the quantity
 * still to produce: the required quantity minus the quantity already produced, floored at zero.
 * The second part is the stock of the model article per store and lot, together with its total.
 * The third part is the ids of the article's stages that multiply per quantity. onPostExecute
 * hands the result to the dialog, marks it ready and refreshes its views.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.StockLimits;
import unnamed.StockEntry;

public final class StockAvailabilityTask extends AsyncTask<Void, Void, Void> {
    public final UseStockDialogFragment dialog;
    public final ContentResolver resolver;
    public final ArticleStage request;
    public StockLimits result;

    public StockAvailabilityTask(UseStockDialogFragment dialog, ArticleStage request) {
        super();
        this.dialog = dialog;
        this.resolver = MyApplication.appContext.getContentResolver();
        this.request = request;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        // The total and both collections are set before any query, so the dialog gets non-null
        // fields even when a cursor comes back null.
        result = new StockLimits();
        result.total = BigDecimal.ZERO;
        result.stageIds = new HashSet<>();
        result.stocks = new ArrayList<>();

        BigDecimal requiredQuantity = BigDecimal.ZERO;
        // A null, zero or negative stage quantity counts as no requirement, so remaining becomes
        // zero.
        if (request.stageInfo.quantity != null
                && request.stageInfo.quantity.compareTo(BigDecimal.ZERO) > 0) {

            requiredQuantity = request.stageInfo.quantity;
        }

        if (requiredQuantity.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal produced = LavoriUtils.getArticleProducedQuantity(resolver, request.stageInfo.articleId);
            // For example, a requirement of 10 with 4 produced leaves 6, while 12 produced gives
            // -2, which is clamped to 0.
            result.remaining = requiredQuantity.subtract(produced);
            if (result.remaining.compareTo(BigDecimal.ZERO) < 0) {
                result.remaining = BigDecimal.ZERO;
            }
        }
        else {
            result.remaining = BigDecimal.ZERO;
        }

        String[] columns = new String[] { "StoreId", "LotId", "Quantity" };
        // Stocks are filtered by the stock (model) article, while the stages below are filtered by articleId.
        String where = "ArticleId = " + request.stageInfo.modelArticleId;

        Cursor c = null;
        try {
            // The rows are sorted by Quantity ascending, so the stocks list runs from the smallest
            // quantity up.
            c = resolver.query(IridayProvider.UriTarget.VSTORE_STOCKS.getUri(), columns, where, null, "Quantity");
            if (c != null) {
                while (c.moveToNext()) {
                    StockEntry sh = new StockEntry();
                    result.stocks.add(sh);
                    sh.storeId = c.getInt(c.getColumnIndex("StoreId"));

                    // When LotId is null, lotId keeps the entry's default value.
                    if (!c.isNull(c.getColumnIndex("LotId"))) {
                        sh.lotId = c.getInt(c.getColumnIndex("LotId"));
                    }

                    sh.quantity = DbUtils.toDecimal(c.getLong(c.getColumnIndex("Quantity")));
                    // A negative stock counts as zero both in its entry and in the total, so
                    // stocks of 5, -3 and 2 give a total of 7.
                    if (sh.quantity.compareTo(BigDecimal.ZERO) < 0) {
                        sh.quantity = BigDecimal.ZERO;
                    }

                    result.total = result.total.add(sh.quantity);
                }
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        String[] stageColumns = new String[] { "_id" };
        // Only stages of the produced article with MultiplyPerQuantity = 1 are collected, and the
        // HashSet drops duplicate ids.
        String stageWhere = "ArticleId = " + request.stageInfo.articleId + " AND MultiplyPerQuantity = 1";

        c = null;
        try {
            c = resolver.query(IridayProvider.UriTarget.ARTICLE_STAGES.getUri(), stageColumns, stageWhere, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    // Index 0 is _id, the only projected column.
                    result.stageIds.add(c.getInt(0));
                }
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        // stockLimits is assigned before ready is set, so updateViews sees both on the UI thread.
        dialog.stockLimits = result;
        dialog.ready = true;
        dialog.updateViews();
    }
}
