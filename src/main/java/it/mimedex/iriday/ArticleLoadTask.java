/*
 * Reads label data on a background thread through the content resolver: either one article's data
 * or one article stage's data, chosen by the fragment's target, plus the printer list when
 * printing is enabled in the config. Results are kept in this task's own fields during
 * doInBackground. They are copied into the headless fragment's shared result object only in
 * onPostExecute, on the main thread. It then marks the fragment's task state as executed. If the
 * hosting activity is resumed and its container shows the fragment tagged "PrintFragment", it asks
 * that fragment to refresh.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.ArticleViewType;
import unnamed.DataRecord2;
import unnamed.PrintConfig;
import unnamed.QuizCounter;
import unnamed.TaskState;

// Loads the article or article stage data and, when enabled, the printers for the print screen
public final class ArticleLoadTask extends AsyncTask<Void, Void, Void> {

	// Fields
	public final PrintActivity.PrintHeadlessFragment printTask;
	/**
	 * Taken from the application context, so queries don't depend on the fragment's activity while
	 * the task runs.
	 */
	public final ContentResolver resolver;
	/**
	 * Captured once, at construction, as the default locale's string form and sent as the "locale"
	 * query parameter on both data URIs.
	 */
	public final String locale;

	/**
	 * Stays null unless target ordinal 0 is chosen, articleId is non-null and the query returns a
	 * row; onPostExecute copies even a null over the previous result.
	 */
	public DataRecord2 article;
	/**
	 * Same rule as article, for target ordinal 1 and articleStageId.
	 */
	public QuizCounter articleStage;
	/**
	 * Starts empty so that onPostExecute still clears the fragment's printers and adds nothing
	 * when printers are disabled.
	 */
	public ArrayList pendingOrders = new ArrayList();

	// Constructor
	public ArticleLoadTask(PrintActivity.PrintHeadlessFragment printTask) {
		this.resolver = MyApplication.appContext.getContentResolver();
		locale = Locale.getDefault().toString();
		this.printTask = printTask;
	}

	@Override
	public final Void doInBackground(Void... params) {

		// Article
		ArticleViewType target = printTask.target;
		// A null target skips both data queries, but printers are still loaded below.
		if (target != null) {
			// Ordinal 0 loads an article and ordinal 1 an article stage; any other ordinal loads
			// no data.
			switch (target.ordinal()) {
				case 0:
					if (printTask.articleId != null) {
						final String[] projection = new String[] {
							"tArticles.ArticleCode AS _articleCode",
							"tArticles.RootArticleId AS _rootArticleId",
							"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
							"tUnits.IsInteger AS _unitIsInteger",
							"aArticleModels._id AS _modelArticleId",
							"aArticleModels.ArticleCode AS _modelArticleCode",
							"tArticles.Quantity AS _articleQuantity",
							"tArticleDescriptions.Description AS _articleDescription",
							"aProductionOrders._id AS _productionOrderId",
							"aProductionOrders.ArticleCode AS _productionOrderCode",
							"aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode",
							"aProductionOrderDescriptions.Description AS _productionOrderDescription",
							"vArticleProducedQuantities.ArticleProducedQuantity"
						};
						// Restricts the query to one article id; only the first returned row is
						// read below.
						final String selection = "tArticles._id = " + printTask.articleId;
						// The locale parameter lets the provider pick translated descriptions and
						// unit codes.
						final Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.PRINT_LABELS_ARTICLE_DATA.getUri(), "locale", locale);
						Cursor cursor = null;
						try {
							cursor = resolver.query(uri, projection, selection, null, null);
							// On a fresh cursor moveToNext moves to the first row and returns
							// false for an empty result, which leaves article null.
							if (cursor != null && cursor.moveToNext()) {
								// Article object
								article = new DataRecord2();
								article.id = printTask.articleId;
								article.name = cursor.getString(cursor.getColumnIndex("_articleCode"));
								article.unit = CursorRowMapper.fromCursor(cursor, null, "_unitCode", "_unitIsInteger");
								article.code = cursor.getString(cursor.getColumnIndex("_articleDescription"));
								article.description = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
								int rootArticleId = cursor.getInt(cursor.getColumnIndex("_rootArticleId"));
								// An article is active only when it is its own root: id 42 with
								// root 42 gives true, and root 7 gives false.
								article.active = printTask.articleId == rootArticleId;
								if (!article.active) {
									int productionOrderId = cursor.getInt(cursor.getColumnIndex("_productionOrderId"));
									String productionOrderCode = cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
									String productionOrderDescription = cursor.getString(cursor.getColumnIndex("_productionOrderDescription"));
									String productionOrderModelArticleCode = cursor.getString(cursor.getColumnIndex("_productionOrderModelArticleCode"));
								}
								// A null produced quantity gives an amount of zero, and a negative
								// one is clamped first: -5 becomes 0 before conversion to decimal.
								if (!cursor.isNull(cursor.getColumnIndex("ArticleProducedQuantity"))) {
									long longProducedValue = cursor.getLong(cursor.getColumnIndex("ArticleProducedQuantity"));
									if (longProducedValue < 0) {
										longProducedValue = 0;
									}
									article.amount = DbUtils.toDecimal(longProducedValue);
								} else
									article.amount = BigDecimal.ZERO;
							}
						} finally {
							// The finally block closes the cursor even when a column read throws.
							if (cursor != null)
								cursor.close();
						}
					}
					break;
				case 1:
					if (printTask.articleStageId != null) {
						final String[] projection = {
							"tArticleStageDescriptions.Description AS _articleStageDescription",
							"tArticles._id AS _articleId",
							"tArticles.ArticleCode AS _articleCode",
							"tArticles.RootArticleId AS _rootArticleId",
							"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
							"tUnits.IsInteger AS _unitIsInteger",
							"aArticleModels._id AS _modelArticleId",
							"aArticleModels.ArticleCode AS _modelArticleCode",
							"aProductionOrders._id AS _productionOrderId",
							"aProductionOrders.ArticleCode AS _productionOrderCode",
							"aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode",
							"vArticleStageTotalProducedQuantities.TotalProducedQuantity AS _articleStageTotalProducedQuantity"
						};
						final String selection = "tArticleStages._id = " + printTask.articleStageId;
						final Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.PRINT_LABELS_ARTICLE_STAGE_DATA.getUri(), "locale", locale);
						Cursor cursor = null;
						try {
							cursor = resolver.query(uri, projection, selection, null, null);
							if (cursor != null && cursor.moveToNext()) {
								// ArticleStage object
								articleStage = new QuizCounter(1);
								articleStage.first = printTask.articleStageId;
								articleStage.second = cursor.getString(cursor.getColumnIndex("_articleStageDescription"));
								// Root article object
								DataRecord2 article = (DataRecord2) articleStage.fourth;
								article.id = cursor.getInt(cursor.getColumnIndex("_articleId"));
								article.name = cursor.getString(cursor.getColumnIndex("_articleCode"));
								article.unit = CursorRowMapper.fromCursor(cursor, null, "_unitCode", "_unitIsInteger");
								article.description = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
								int rootArticleId = cursor.getInt(cursor.getColumnIndex("_rootArticleId"));
								// Unlike the article case, the root check compares the row's own
								// article id, not the stage id.
								article.active = article.id == rootArticleId;
								if (!article.active) {
									int productionOrderId = cursor.getInt(cursor.getColumnIndex("_productionOrderId"));
									String productionOrderCode = cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
									String productionOrderModelArticleCode = cursor.getString(cursor.getColumnIndex("_productionOrderModelArticleCode"));
								}
								// Same null-to-zero and negative clamping as the article case,
								// stored in articleStage.third.
								if (!cursor.isNull(cursor.getColumnIndex("_articleStageTotalProducedQuantity"))) {
									long longProducedValue = cursor.getLong(cursor.getColumnIndex("_articleStageTotalProducedQuantity"));
									if (longProducedValue < 0) {
										longProducedValue = 0;
									}
									articleStage.third = DbUtils.toDecimal(longProducedValue);
								} else
									articleStage.third = BigDecimal.ZERO;
							}
						} finally {
							if (cursor != null)
								cursor.close();
						}
					}
					break;
			}
		}

		// Printers
		if (((PrintConfig) printTask.rootArticleResult.printConfig).printersEnabled) {
			// Replaces the empty default list; when printers are disabled the fragment's printer
			// list ends up empty.
			pendingOrders = PrintActivity.PrintHeadlessFragment.loadPrinters(resolver);
		}

		// The Void result type only allows null.
		return null;
	}

	@Override
	public final void onPostExecute(Void voidResult) {
		// The shared result object is written only here on the main thread, never from the
		// background thread.
		printTask.rootArticleResult.article = article;
		printTask.rootArticleResult.articleStage = articleStage;
		((ArrayList) printTask.rootArticleResult.printers).clear();
		((ArrayList) printTask.rootArticleResult.printers).addAll(pendingOrders);
		// Marked executed whether or not any UI is refreshed below.
		printTask.taskState = TaskState.EXECUTED;
		// getActivity is null while the fragment is detached; the results are still stored, but no
		// refresh happens.
		if (printTask.getActivity() != null) {
			final PrintActivity activity = (PrintActivity) printTask.getActivity();
			if (activity.resumed) {
				final Fragment frag = activity.getFragmentManager().findFragmentById(R.id.container);
				// Only a fragment tagged "PrintFragment" is cast and refreshed; any other fragment
				// in the container is left untouched.
				if (frag != null && "PrintFragment".equals(frag.getTag()))
					((PrintFragment) frag).refreshUi();
			}
		}
	}

}
