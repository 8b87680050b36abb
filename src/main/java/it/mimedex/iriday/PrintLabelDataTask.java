/*
 * Loads the data for printing a label off the main thread and hands it to the print fragment.
 * doInBackground uses the ordinal of host.target to choose whether to read one article or one
 * article stage from the content provider, and turns the first row into a PrintArticle or
 * PrintArticleStage. When the print layout shows a printer, it also loads the printers list.
 * onPostExecute, on the main thread, copies both labels and the printers into host.printData,
 * marks host.menuStage EXECUTED and refreshes the PrintFragment if the activity is on screen. Only
 * one label is filled per run; the other stays null and overwrites any earlier value in printData.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.PrintArticle;
import unnamed.PrintArticleStage;
import unnamed.LoadState;
import unnamed.ViewInflater;

public final class PrintLabelDataTask extends AsyncTask<Void, Void, Void> {
	public final PrintActivity.PrintHeadlessFragment host;
	/**
	 * The resolver and locale are captured when the task is built, so the locale stays fixed for
	 * the whole run.
	 */
	public final ContentResolver resolver;
	public final String locale;
	public PrintArticle articleLabel;
	public PrintArticleStage articleStageLabel;
	/**
	 * Starts empty, so printers end up cleared when showPrinter is false; otherwise it is replaced
	 * by the list loadPrinters returns.
	 */
	public ArrayList additionalItems = new ArrayList();

	public PrintLabelDataTask(PrintActivity.PrintHeadlessFragment host) {
		this.host = host;
		resolver = MyApplication.appContext.getContentResolver();
		locale = Locale.getDefault().toString();
	}

	@Override
	public final Void doInBackground(Void... voids) {
		Cursor cursor;
		// A null target skips both queries, and only the printers may still load.
		if (host.target != null) {
			// The cases follow the declaration order of host.target's type: 0 is its first
			// constant and 1 its second. Any other constant loads no label.
			switch (host.target.ordinal()) {
			case 0:
				// label data of a single article
				if (host.articleId != null) {
					cursor = null;
					// Stays null when the query yields no row, and that null is copied into the
					// field after the finally block.
					PrintArticle articleLabel = null;
					try {
						String[] projection = {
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
								"vArticleProducedQuantities.ArticleProducedQuantity" };
						// The id is concatenated into the selection, so articleId 42 gives
						// tArticles._id = 42; no selection arguments are used.
						String selection = "tArticles._id = " + host.articleId;
						Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.PRINT_LABELS_ARTICLE_DATA.getUri(),
								"locale", locale);
						cursor = resolver
								.query(uri, projection, selection, null, null);
						// A null cursor or a cursor with no rows leaves the label null; only the
						// first row is ever read.
						if (cursor == null || !cursor.moveToNext()) {
							articleLabel = null;
						} else {
							articleLabel = new PrintArticle();
							articleLabel.id = host.articleId;
							articleLabel.code = cursor.getString(cursor
									.getColumnIndex("_articleCode"));
							articleLabel.unit = CursorUtils.fromCursor(cursor,
									null, "_unitCode", "_unitIsInteger");
							articleLabel.description = cursor.getString(cursor
									.getColumnIndex("_articleDescription"));
							articleLabel.modelCode = cursor.getString(cursor
									.getColumnIndex("_modelArticleCode"));
							// An article is root when its own id equals its RootArticleId, for
							// example id 42 with root 42.
							articleLabel.root = host.articleId
									.intValue() == cursor.getInt(cursor
									.getColumnIndex("_rootArticleId"));
							if (!articleLabel.root) {
								int productionOrderId = cursor.getInt(cursor
										.getColumnIndex("_productionOrderId"));
								String productionOrderCode = cursor
										.getString(cursor
												.getColumnIndex("_productionOrderCode"));
								String productionOrderModelCode = cursor
										.getString(cursor
												.getColumnIndex("_productionOrderModelArticleCode"));
								String productionOrderDescription = cursor
										.getString(cursor
												.getColumnIndex("_productionOrderDescription"));
							}

							BigDecimal producedQuantity;
							// A NULL produced quantity becomes zero. A negative stored value is
							// clamped before DbUtils.toDecimal converts it, so -5 becomes 0.
							if (cursor.isNull(cursor
									.getColumnIndex("ArticleProducedQuantity"))) {
								producedQuantity = BigDecimal.ZERO;
							} else {
								long dbValue = cursor.getLong(cursor
										.getColumnIndex("ArticleProducedQuantity"));
								if (dbValue < 0L) {
									dbValue = 0L;
								}
								producedQuantity = DbUtils.toDecimal(dbValue);
							}
							articleLabel.producedQuantity = producedQuantity;
						}
					} finally {
						// The finally block closes the cursor even when a column read throws.
						if (cursor != null) {
							cursor.close();
						}
					}
					this.articleLabel = articleLabel;
				}
				break;
			case 1:
				// label data of a single article stage
				if (host.articleStageId != null) {
					cursor = null;
					PrintArticleStage articleStageLabel = null;
					try {
						String[] projection = {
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
								"vArticleStageTotalProducedQuantities.TotalProducedQuantity AS _articleStageTotalProducedQuantity" };
						String selection = "tArticleStages._id = "
								+ host.articleStageId;
						Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.PRINT_LABELS_ARTICLE_STAGE_DATA.getUri(),
								"locale", locale);
						cursor = resolver
								.query(uri, projection, selection, null, null);
						if (cursor == null || !cursor.moveToNext()) {
							articleStageLabel = null;
						} else {
							articleStageLabel = new PrintArticleStage();
							articleStageLabel.id = host.articleStageId;
							articleStageLabel.description = cursor
									.getString(cursor
											.getColumnIndex("_articleStageDescription"));
							articleStageLabel.article = new PrintArticle();
							// The article id comes from the joined row rather than from host, and
							// it is the value compared with RootArticleId below.
							articleStageLabel.article.id = cursor.getInt(cursor
									.getColumnIndex("_articleId"));
							articleStageLabel.article.code = cursor
									.getString(cursor
											.getColumnIndex("_articleCode"));
							articleStageLabel.article.unit = CursorUtils
									.fromCursor(cursor, null, "_unitCode",
											"_unitIsInteger");
							articleStageLabel.article.modelCode = cursor
									.getString(cursor
											.getColumnIndex("_modelArticleCode"));
							articleStageLabel.article.root = articleStageLabel.article.id == cursor
									.getInt(cursor
											.getColumnIndex("_rootArticleId"));
							if (!articleStageLabel.article.root) {
								int productionOrderId = cursor.getInt(cursor
										.getColumnIndex("_productionOrderId"));
								String productionOrderCode = cursor
										.getString(cursor
												.getColumnIndex("_productionOrderCode"));
								String productionOrderModelCode = cursor
										.getString(cursor
												.getColumnIndex("_productionOrderModelArticleCode"));
							}

							BigDecimal quantity;
							// Applies the same null-to-zero and clamping rule as the article case,
							// here to the stage's total produced quantity.
							if (cursor
									.isNull(cursor
											.getColumnIndex("_articleStageTotalProducedQuantity"))) {
								quantity = BigDecimal.ZERO;
							} else {
								long dbValue = cursor
										.getLong(cursor
												.getColumnIndex("_articleStageTotalProducedQuantity"));
								if (dbValue < 0L) {
									dbValue = 0L;
								}
								quantity = DbUtils.toDecimal(dbValue);
							}
							articleStageLabel.producedQuantity = quantity;
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					this.articleStageLabel = articleStageLabel;
				}
				break;
			default:
				break;
			}
		}
		// Printers load whatever the target is, and loadPrinters also runs on the background
		// thread.
		if (host.printData.layout.showPrinter) {
			additionalItems = PrintActivity.PrintHeadlessFragment.loadPrinters(resolver);
		}
		return null;
	}

	@Override
	public final void onPostExecute(Void result) {
		host.printData.article = articleLabel;
		host.printData.articleStage = articleStageLabel;
		// The existing printers list is cleared and refilled in place rather than replaced with a
		// new list.
		host.printData.printers.clear();
		host.printData.printers.addAll(additionalItems);
		host.menuStage = LoadState.EXECUTED;
		// When getActivity is null or onScreen is false, no refresh happens, but the results stay
		// in printData.
		if (host.getActivity() != null) {
			PrintActivity activity = (PrintActivity) host.getActivity();
			if (activity.onScreen) {
				Fragment fragment = activity.getFragmentManager()
						.findFragmentById(R.id.container);
				// The tag check guards the cast to PrintFragment, so only the fragment tagged
				// PrintFragment in the container is refreshed.
				if (fragment != null && "PrintFragment".equals(fragment.getTag())) {
					((PrintFragment) fragment).refreshUi();
				}
			}
		}
	}
}
