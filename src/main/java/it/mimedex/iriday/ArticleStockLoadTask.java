/*
 * Loads the quantity figures that a stock-use dialog needs for one article stage, then hands them
 * to the dialog. doInBackground runs off the UI thread and fills a single MultiTypeHolder:
 * firstValue is the quantity still to produce, secondValue the summed store stock, thirdValue the
 * ids of stages that multiply per quantity, and fourthValue one entry per store stock row.
 * onPostExecute then publishes the holder to the dialog and refreshes its view.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.MultiTypeHolder;
import unnamed.StoreStockEntry;

public final class ArticleStockLoadTask extends AsyncTask<Void, Void, Void> {
	public final UseStockDialogFragment dialog;
	public final ArticleStage articleStage;
	public final ContentResolver resolver;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the second after the
	 * first completes, so no other synchronization is used.
	 */
	public MultiTypeHolder result;

	public ArticleStockLoadTask(UseStockDialogFragment dialog, ArticleStage articleStage) {
		super();
		this.dialog = dialog;
		this.articleStage = articleStage;
		resolver = MyApplication.appContext.getContentResolver();
	}

	@Override
	public final Void doInBackground(Void... params) {
		BigDecimal requiredQuantity = BigDecimal.ZERO;
		result = new MultiTypeHolder(10);
		// A null or non-positive quantity counts as zero, which skips the produced-quantity query
		// below.
		requiredQuantity = (articleStage.details.quantity != null && articleStage.details.quantity.compareTo(BigDecimal.ZERO) > 0) ? articleStage.details.quantity : BigDecimal.ZERO;
		if (requiredQuantity.compareTo(BigDecimal.ZERO) > 0) {
			BigDecimal producedQuantity =
				LavoriUtils.getProducedQuantity(
					resolver,
					articleStage.details.articleId
				);
			// Remaining quantity is clamped at zero: required 10 and produced 4 give 6, while
			// produced 12 gives -2 and then 0.
			result.firstValue = requiredQuantity.subtract(producedQuantity);
			if (((BigDecimal) result.firstValue).compareTo(BigDecimal.ZERO) < 0)
				result.firstValue = BigDecimal.ZERO;
		}
		else {
			result.firstValue = BigDecimal.ZERO;
		}
		
		String[] projection = new String[] { 
			"StoreId",
			"LotId",
			"Quantity"
		};
		// Stocks are looked up by stockArticleId, while produced quantity and stage multipliers
		// use articleId.
		String selection = "ArticleId = " + articleStage.details.stockArticleId;
		String sortOrder = "Quantity";
		Cursor stocks = null;
		try {
			stocks = resolver.query(IridayProvider.UriTarget.VSTORE_STOCKS.getUri(), projection, selection, null, sortOrder);
			if (stocks != null) {
				while (stocks.moveToNext()) {
					StoreStockEntry sd = new StoreStockEntry();
					((ArrayList) result.fourthValue).add(sd);
					sd.storeId = stocks.getInt(stocks.getColumnIndex("StoreId"));
					if (!stocks.isNull(stocks.getColumnIndex("LotId")))
						sd.lotId = stocks.getInt(stocks.getColumnIndex("LotId"));
					sd.quantity = DbUtils.toDecimal(stocks.getLong(stocks.getColumnIndex("Quantity")));
					// Negative stock is clamped to zero before it is added, so the running total
					// in secondValue only grows.
					if (sd.quantity.compareTo(BigDecimal.ZERO) < 0)
						sd.quantity = BigDecimal.ZERO;
					result.secondValue = ((BigDecimal) result.secondValue).add(sd.quantity);
				}
			}
		}
		finally {
			// Closing the cursor in finally releases it even when reading a column throws.
			if (stocks != null)
				stocks.close();
		}

		Cursor multipliers = null;
		String[] projectionM = new String[] { "_id" };
		String selectionM = ViewInflater.concat(new StringBuilder("ArticleId = "), articleStage.details.articleId, " AND MultiplyPerQuantity = 1");
		try {
			multipliers = resolver.query(IridayProvider.UriTarget.ARTICLE_STAGES.getUri(), projectionM, selectionM, null, null);
			if (multipliers != null) {
				while (multipliers.moveToNext()) {
					((HashSet) result.thirdValue).add(multipliers.getInt(0));
				}
			}
		}
		finally {
			if (multipliers != null)
				multipliers.close();
		}
		
		return null;
	}
	
	@Override
	public final void onPostExecute(Void v) {
		// Runs on the UI thread after doInBackground has returned, so the dialog's fields and view
		// are touched only there; the loaded flag is set before updateView is called.
		dialog.quantityRange = result;
		dialog.dataLoaded = true;
		dialog.updateView();
	}
}
