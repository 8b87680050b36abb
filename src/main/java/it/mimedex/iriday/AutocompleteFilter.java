/*
 * Builds autocomplete suggestions for the article, source store, destination store and lot fields
 * of a store movement screen. performFiltering runs off the UI thread and tries three paths in
 * turn. A typed value that matches the barcode pattern looks up one record by id. Otherwise, when
 * the adapter's enabled flag is set, it tries an exact code match. If that finds nothing, it runs
 * a LIKE search, unless the text is shorter than a minimum length. publishResults then stores the
 * ListState in the adapter state, fills the field at once on a direct-selection state, and
 * refreshes the list.
 */
package it.mimedex.iriday;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.regex.Matcher;

import unnamed.ActionRunner;
import unnamed.BarcodeParser;
import unnamed.DataRecord;
import unnamed.AutocompleteState;
import unnamed.ListState;
import unnamed.OperationType;
import unnamed.RequestType;
import unnamed.ScanMode;
import unnamed.ScanState;
import unnamed.SelectionListener;
import unnamed.StockItem2;
import unnamed.StoreLocation;
import unnamed.StoreController;

public final class AutocompleteFilter extends Filter {

	public final SelectionListener adapter;
	public final RequestType searchType;

	public AutocompleteFilter(SelectionListener adapter, RequestType searchType) {
		this.adapter = adapter;
		this.searchType = searchType;
	}


	@Override
	public final FilterResults performFiltering(CharSequence constraint) {
		ListState result = null;
		final SelectionListener a = adapter;
		final StoreMovementsFragment f = a.host;
		// A null constraint yields count 0, which publishResults treats as nothing to do, so the
		// previous result stays shown.
		if (constraint == null) {
			FilterResults results = new FilterResults();
			results.count = 0;
			return results;
		}
		// The ActionRunner is posted to the UI thread because this method runs on a worker thread
		// and must not touch views directly.
		f.getActivity().runOnUiThread(
				new ActionRunner(this, 28)
		);
		// a scanned barcode carries an operation type and a record id
		Matcher matcher = BarcodeParser.pattern.matcher(constraint.toString());
		// On a match, the two captured groups are parsed as ints and passed to BarcodeParser.
		// Otherwise result1 stays null and the typed-text paths below run instead.
		BarcodeParser result1 = matcher.matches()
				? new BarcodeParser(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)))
				: null;
		RequestType searchType = this.searchType;
		if (result1 != null) {
			OperationType operation = result1.operation;
			int id = result1.id;
			// An operation that does not fit the field yields a wrong-operation state instead of a
			// query.
			if (searchType.isCompatibleWith(operation)) {
				switch (searchType) {
					case ARTICLE -> {
						switch (operation) {
							case MODEL_ARTICLE_SEARCH -> result = new ListState(
									ArticleStageQueries.queryArticles(
											IridayProvider.UriTarget.ARTICLE_AUTOCOMPLETE.getUri(),
											"tArticles.IsProduction = 0 AND tArticles.IsStockable = 1 AND tArticles.IsDisabled = 0 AND tArticles._id = "
													+ id,
											ArticleStageQueries.articleProjection),
									ScanMode.BARCODE_PATTERN);
							case PRODUCTION_ARTICLE_SEARCH -> result = new ListState(
									ArticleStageQueries.queryArticles(
											IridayProvider.UriTarget.PRODUCTION_ARTICLE_AUTOCOMPLETE.getUri(),
											"tArticles.IsProduction = 0 AND tArticles.IsStockable = 1 AND tArticles.IsDisabled = 0 AND aProductionArticles._id = "
													+ id,
											ArticleStageQueries.productionArticleProjection),
									ScanMode.BARCODE_PATTERN);
							default -> {
								ErrorLogger.reportUnsupported(operation, " non supportato", "BarcodeOperationsEnum ");
								return null;
							}
						}
					}
					case SOURCE_STORE, DESTINATION_STORE -> result = new ListState(
							ArticleStageQueries.queryStores(
									"tStores.HasDescendants = 0 AND tStores._id = "
											+ id,
									false),
							ScanMode.BARCODE_PATTERN);
					case TRACEABILITY -> {
						String where = "tArticles.IsDisabled = 0 AND tLots.IsObsolete = 0 AND tLots._id = " + id;
						// When an article is already chosen, lots are limited to that article. The
						// second argument of queryLots is true only while no article is set.
						StockItem2 article = f.movement.article;
						result = new ListState(
								ArticleStageQueries.queryLots(
										article != null ? where + " AND tLots.ArticleId = " + article.articleId : where,
										!f.movement.isArticleSet()),
								ScanMode.BARCODE_PATTERN);
					}
					default -> {
					}
				}
			}
			else {
				result = new ListState(ScanState.BARCODE_PATTERN_WRONG_OPERATION_ID);
			}
		}
		else {
			// The enabled flag (bulk entry detected) asks for an exact, case-insensitive code match first, for articles
			// and lots only. Each call clears the flag before returning.
			if (
					a.enabled &&
					(searchType == RequestType.ARTICLE || searchType == RequestType.TRACEABILITY)
			) {
				// The exact match compares the whole escaped text with COLLATE NOCASE. For
				// example, typing "ab12" finds an article coded "AB12" but not "AB123". An empty
				// constraint skips the query and gives an empty list.
				if (searchType == RequestType.ARTICLE) {
					result = new ListState(
							TextUtils.isEmpty(constraint) ? new ArrayList<>() : ArticleStageQueries.queryArticles(
									IridayProvider.UriTarget.ARTICLE_AUTOCOMPLETE.getUri(),
									"tArticles.IsProduction = 0 AND tArticles.IsStockable = 1 AND tArticles.IsDisabled = 0" +
											" AND tArticles.ArticleCode = " +
											DatabaseUtils.sqlEscapeString(
													constraint.toString()
											) + " COLLATE NOCASE",
									ArticleStageQueries.articleProjection),
							ScanMode.SCAN_CODE);
				}
				else if (searchType == RequestType.TRACEABILITY) {
					ArrayList lots;
					if (TextUtils.isEmpty(constraint)) {
						lots = new ArrayList<>();
					}
					else {
						String where = "tArticles.IsDisabled = 0 AND tLots.IsObsolete = 0 AND " +
								"tLots.Code = " + DatabaseUtils.sqlEscapeString(constraint.toString()) + " COLLATE NOCASE";
						StockItem2 article = f.movement.article;
						lots = ArticleStageQueries.queryLots(
								article != null ? where + " AND tLots.ArticleId = " + article.articleId : where,
								!f.movement.isArticleSet());
					}
					result = new ListState(lots, ScanMode.SCAN_CODE);
				}
			}
			// The LIKE search runs when no exact match was attempted or the exact match returned
			// no items. For example, an enabled lookup for "ab12" that finds nothing still falls
			// through to "ab12%"-style matching.
			if (result == null || result.items.isEmpty()) {
				// The minimum length comes from the codeLength of the movement's previous result
				// for this field. It is 0 when there is no movement, which turns the threshold
				// off.
				final int minChars = f.movement == null ? 0 : switch (searchType) {
					case ARTICLE -> f.movement.lastResult.articles.codeLength;
					case SOURCE_STORE -> f.movement.lastResult.sourceStores.codeLength;
					case DESTINATION_STORE -> f.movement.lastResult.destinationStores.codeLength;
					case TRACEABILITY -> f.movement.lastResult.lots.codeLength;
					default -> 0;
				};
				// With codeLength 4, typing "ab" gives UNDER_THRESHOLD and no query runs. Empty
				// text also stays under any non-zero threshold.
				if (minChars != 0 && constraint.length() < minChars) {
					result = new ListState(ScanState.UNDER_THRESHOLD);
				}
				else {
					result = switch(searchType) {
						case ARTICLE -> new ListState(
								ArticleStageQueries.queryArticles(
										IridayProvider.UriTarget.ARTICLE_AUTOCOMPLETE.getUri(),
										(TextUtils.isEmpty(constraint)
												? "tArticles.IsProduction = 0 AND tArticles.IsStockable = 1 AND tArticles.IsDisabled = 0"
												: "tArticles.IsProduction = 0 AND tArticles.IsStockable = 1 AND tArticles.IsDisabled = 0 AND tArticles.ArticleCode like " + DbUtils.buildLikePattern(constraint, false)),
										ArticleStageQueries.articleProjection),
								ScanMode.NORMAL
						);
						case SOURCE_STORE, DESTINATION_STORE -> {
							final boolean isSource = searchType == RequestType.SOURCE_STORE;
							StringBuilder
									sbWhere =
									new StringBuilder(!TextUtils.isEmpty(constraint) ? "tStores.HasDescendants = 0 AND tStores.Path like " + DbUtils.buildLikePattern(constraint, true) : "tStores.HasDescendants = 0");
							// the source store list is limited to stores holding the selected lot or article
							boolean filterEnabled = isSource && f.movement.isSourceStockFiltered();
							if (filterEnabled) {
								StoreController movement = f.movement;
								DataRecord lot = movement.lot;
								// A chosen lot takes priority over the article. If the article is
								// lot-tracked but no lot is chosen, or no article is chosen, the
								// filter is switched off and every leaf store is listed.
								if (lot != null) {
									sbWhere.append(" AND vStoreStocks.LotId = ").append(lot.position);
								}
								else if (!movement.isLotTracked()) {
									StockItem2 article = f.movement.article;
									if (article != null) {
										sbWhere.append(" AND vStoreStocks.ArticleId = ").append(article.articleId);
									}
									else {
										filterEnabled = false;
									}
								}
								else {
									filterEnabled = false;
								}
							}
							// The positive-quantity condition is added only while the filter is
							// still on. The same flag tells queryStores to use the stock view.
							if (filterEnabled) {
								sbWhere.append(" AND vStoreStocks.Quantity > 0");
							}
							yield new ListState(ArticleStageQueries.queryStores(sbWhere.toString(), filterEnabled), ScanMode.NORMAL);
						}
						case TRACEABILITY -> {
							String where = !TextUtils.isEmpty(constraint)
									? "tArticles.IsDisabled = 0 AND tLots.IsObsolete = 0 AND tLots.Code like " + DbUtils.buildLikePattern(constraint, true)
									: "tArticles.IsDisabled = 0 AND tLots.IsObsolete = 0";
							StockItem2 article = f.movement.article;
							yield new ListState(
									ArticleStageQueries
											.queryLots(
											article != null ? where + " AND tLots.ArticleId = " + article.articleId : where,
											!f.movement.isArticleSet()),
									ScanMode.NORMAL
							);
						}
						// Other search types yield a null result.
						default -> null;
					};
				}
			}
		}
		FilterResults results = new FilterResults();
		results.values = result;
		// Count 1 marks every non-null constraint as handled, so publishResults always reads
		// values.
		results.count = 1;
		// The flag is cleared on every completed pass, so only the filtering that directly follows
		// the flag being set tries the exact match.
		a.enabled = false;
		return results;
	}

	@Override
	public final void publishResults(CharSequence constraint, FilterResults results) {
		final SelectionListener a = adapter;
		final StoreMovementsFragment f = a.host;
		AutocompleteState i = a.state;
		// Count 0 only comes from a null constraint.
		if (results.count == 0) {
			return;
		}
		ListState result = (ListState) results.values;
		i.result = result;
		final RequestType searchType = this.searchType;
		// a unique match is selected right away
		if (result.state.isDirectSelection()) {
			switch (searchType) {
				case ARTICLE -> {
					StockItem2 item = (StockItem2) i.result.items.get(0);
					i.result.items.clear();
					f.articleField.enabled = false;
					f.setArticle(item, true);
				}
				case SOURCE_STORE -> {
					StoreLocation store = (StoreLocation) i.result.items.get(0);
					i.result.items.clear();
					f.sourceStoreField.enabled = false;
					f.setSourceStore(store, true);
				}
				case DESTINATION_STORE -> {
					StoreLocation store = (StoreLocation) i.result.items.get(0);
					i.result.items.clear();
					f.destinationStoreField.enabled = false;
					f.setDestinationStore(store, true);
				}
				case TRACEABILITY -> {
					DataRecord lot = (DataRecord) i.result.items.get(0);
					i.result.items.clear();
					f.lotField.enabled = false;
					f.setLot(lot, true);
				}
			}
		}
		// The adapter is refreshed for every handled result, whether or not a selection was made.
		a.notifyDataSetChanged();
	}

}
