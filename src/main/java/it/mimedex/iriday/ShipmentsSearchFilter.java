/*
 * Background search behind the fields of a store movement screen: article, source store,
 * destination store and lot. performFiltering turns the typed or scanned text into a ScanResult by
 * querying master data. publishResults stores that result in the MovementsAdapter's state and,
 * when its status asks for direct selection, applies the first item to the fragment. Three stages
 * run in order: a barcode pattern matched by record id, an exact code match allowed only while the
 * adapter's filterEnabled flag is set, and then a LIKE search gated by a per-field minimum length.
 */
package it.mimedex.iriday;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.regex.Matcher;

import unnamed.ActivityInProgressHeader;
import unnamed.AlertDialogBuilder;
import unnamed.ArticleItem;
import unnamed.BarcodeParser;
import unnamed.LoadState2;
import unnamed.LotItem;
import unnamed.MovementsAdapter;
import unnamed.OperationType;
import unnamed.ScanMode;
import unnamed.ScanResult;
import unnamed.SearchSetting;
import unnamed.SearchType;
import unnamed.SqlBatchRunner;
import unnamed.StoreItem;
import unnamed.UiAction;

public final class ShipmentsSearchFilter extends Filter {

	public final MovementsAdapter holder;
	public final SearchType searchType;

	public ShipmentsSearchFilter(final MovementsAdapter holder, final SearchType searchType) {
		super();

		this.holder = holder;
		this.searchType = searchType;
	}

	@Override
	public final FilterResults performFiltering(CharSequence constraint) {

		final MovementsAdapter adapter = this.holder;
		final StoreMovementsFragment sm = adapter.host;

		ScanResult scanResult = null;

		// A null constraint reports count 0, and publishResults then returns early, leaving the
		// previous state untouched.
		if (constraint == null) {

			final FilterResults results = new FilterResults();
			results.count = 0;

			return results;
		}

		// performFiltering runs on a worker thread, so this UI work is posted to the UI thread
		// while the queries below run here.
		sm.getActivity().runOnUiThread(new UiAction(this, (byte) 29));

		// a barcode carries the operation (group 1) and the record id (group 2)
		final Matcher matcher = BarcodeParser.BARCODE_PATTERN.matcher(constraint.toString());
		final AlertDialogBuilder r;

		// The parsed record id goes into code and the operation type into payload; no match leaves
		// r null and falls through to text search.
		if (matcher.matches()) {
			final int operationId = Integer.parseInt(matcher.group(1));
			final int id = Integer.parseInt(matcher.group(2));
			r = new AlertDialogBuilder();
			r.code = id;
			r.payload = OperationType.getEnum(operationId);
		}
		else {
			r = null;
		}

		if (r != null) {

			final OperationType operation = (OperationType)r.payload;

			// A barcode whose operation this field does not accept gets the wrong-operation status
			// instead of a query.
			if (searchType.isCompatibleWith(operation)) {

				switch (searchType) {
				case ARTICLE:
					switch (operation) {
					case MODEL_ARTICLE_SEARCH: {
						// Article barcodes match by id either in plain articles or in production
						// articles, each with its own URI and column set.
						final String queryWhere = SqlBatchRunner.join(ARTICLE_WHERE + " AND tArticles._id = ", r.code);

						final ArrayList<ArticleItem> list = MasterDataQueries.queryArticles(IridayProvider.UriTarget.ARTICLE_AUTOCOMPLETE.getUri(), queryWhere, MasterDataQueries.ARTICLE_COLUMNS);

						scanResult = new ScanResult(list, ScanMode.BARCODE_PATTERN);
					}
					break;

					case PRODUCTION_ARTICLE_SEARCH: {
						final String queryWhere = SqlBatchRunner.join(ARTICLE_WHERE + " AND aProductionArticles._id = ", r.code);

						final ArrayList<ArticleItem> list = MasterDataQueries.queryArticles(IridayProvider.UriTarget.PRODUCTION_ARTICLE_AUTOCOMPLETE.getUri(), queryWhere, MasterDataQueries.PRODUCTION_ARTICLE_COLUMNS);

						scanResult = new ScanResult(list, ScanMode.BARCODE_PATTERN);
					}
					break;

					default:
						// Any other operation is logged as unsupported and null is returned in
						// place of results.
						ErrorLogger.reportUnsupported(operation, " non supportato", "BarcodeOperationsEnum ");

						return null;
					}
					break;

				case SOURCE_STORE:
				case DESTINATION_STORE: {
					// Only stores with no descendants can be picked.
					final String queryWhere = "tStores.HasDescendants = 0 AND tStores._id = " + r.code;

					final ArrayList<StoreItem> list = MasterDataQueries.queryStores(queryWhere, false);

					scanResult = new ScanResult(list, ScanMode.BARCODE_PATTERN);
				}
				break;

				case TRACEABILITY: {
					final String queryWhere = SqlBatchRunner.join(REGISTRY_WHERE + " AND tLots._id = ", r.code);

					// When the movement already has an article, lots are limited to that article;
					// the second argument is the negation of allowsAnyLot.
					final ArrayList<LotItem> list = MasterDataQueries.queryLots(sm.movement.article == null ? queryWhere : SqlBatchRunner.startBuilder(queryWhere, " AND tLots.ArticleId = ").append(sm.movement.article.id).toString(), !sm.movement.allowsAnyLot());

					scanResult = new ScanResult(list, ScanMode.BARCODE_PATTERN);
				}
				break;

				default:
					scanResult = null;
					break;
				}
			}
			else {
				scanResult = new ScanResult(LoadState2.BARCODE_PATTERN_WRONG_OPERATION_ID);
			}

		}
		else {
			if (adapter.filterEnabled) {

				switch (searchType) {
				case ARTICLE: {
					final ArrayList<ArticleItem> list;

					// An empty constraint skips the query and gives an empty list, which then
					// falls through to the LIKE search below.
					if (TextUtils.isEmpty(constraint)) {
						list = new ArrayList<>();
					}
					else {
						StringBuilder s = new StringBuilder(8 + ARTICLE_WHERE.length());
						s.append(ARTICLE_WHERE);
						s.append(" AND ");
						s.append("tArticles.ArticleCode");
						s.append(" = ");
						// The text is escaped and quoted before being appended, and COLLATE NOCASE
						// makes the code comparison ignore case.
						DatabaseUtils.appendEscapedSQLString(s, constraint.toString());
						s.append(" COLLATE NOCASE");

						list = MasterDataQueries.queryArticles(IridayProvider.UriTarget.ARTICLE_AUTOCOMPLETE.getUri(), s.toString(), MasterDataQueries.ARTICLE_COLUMNS);
					}

					scanResult = new ScanResult(list, ScanMode.SCAN_CODE);
				}
				break;

				case TRACEABILITY:
					if (searchType == SearchType.TRACEABILITY) {
						final ArrayList<LotItem> list;

						if (TextUtils.isEmpty(constraint)) {
							list = new ArrayList<>();
						}
						else {
							StringBuilder s = new StringBuilder(8 + REGISTRY_WHERE.length());
							s.append(REGISTRY_WHERE);
							s.append(" AND ");
							s.append("tLots.Code");
							s.append(" = ");
							DatabaseUtils.appendEscapedSQLString(s, constraint.toString());
							s.append(" COLLATE NOCASE");

							final String queryWhere = s.toString();

							list = MasterDataQueries.queryLots(sm.movement.article == null ? queryWhere : SqlBatchRunner.startBuilder(queryWhere, " AND tLots.ArticleId = ").append(sm.movement.article.id).toString(), !sm.movement.allowsAnyLot());
						}

						scanResult = new ScanResult(list, ScanMode.SCAN_CODE);
					}
					break;

				// Stores have no exact-match stage; the null result sends them straight to the
				// LIKE search.
				default:
					scanResult = null;
					break;
				}

			}
			else {
				scanResult = null;
			}

			// Reached when the exact-match stage was skipped or found nothing.
			if ((scanResult == null) || scanResult.items.isEmpty()) {
				int threshold;

				// Example: with minLength 3, the text "ab" (length 2) yields UNDER_THRESHOLD and
				// no query, while "abc" runs the search. A threshold of 0, or no movement, means
				// there is no minimum.
				if (sm.movement != null) {
					switch (searchType) {
					case ARTICLE:
						threshold = ((SearchSetting)sm.movement.searchSettings.article).minLength;
						break;

					case SOURCE_STORE:
						threshold = ((SearchSetting)sm.movement.searchSettings.sourceStore).minLength;
						break;

					case DESTINATION_STORE:
						threshold = ((SearchSetting)sm.movement.searchSettings.destinationStore).minLength;
						break;

					case TRACEABILITY:
						threshold = ((SearchSetting)sm.movement.searchSettings.lot).minLength;
						break;

					default:
						threshold = 0;
						break;
					}
				}
				else {
					threshold = 0;
				}

				if ((threshold == 0) || (constraint.length() >= threshold)) {

					switch (searchType) {
					case ARTICLE: {
						final String queryWhere;

						if (!TextUtils.isEmpty(constraint)) {
							queryWhere = ARTICLE_WHERE + " AND tArticles.ArticleCode like " + DbUtils.buildLikePattern(constraint, false);
						}
						else {
							queryWhere = ARTICLE_WHERE;
						}

						final ArrayList<ArticleItem> list = MasterDataQueries.queryArticles(IridayProvider.UriTarget.ARTICLE_AUTOCOMPLETE.getUri(), queryWhere, MasterDataQueries.ARTICLE_COLUMNS);

						scanResult = new ScanResult(list, ScanMode.NORMAL);
					}
					break;

					case SOURCE_STORE:
					case DESTINATION_STORE: {
						final boolean stocksOnly;
						String queryWhere;

						if (!TextUtils.isEmpty(constraint)) {
							queryWhere = "tStores.HasDescendants = 0 AND tStores.Path like " + DbUtils.buildLikePattern(constraint, true);
						}
						else {
							queryWhere = "tStores.HasDescendants = 0";
						}

						// For a source store on a movement that requires stock, results are
						// limited to stores holding the chosen lot. Failing that, and unless an
						// article still has to be selected, they are limited to stores holding the
						// chosen article. With neither, all leaf stores are returned.
						if ((searchType == SearchType.SOURCE_STORE) && sm.movement.requiresStock()) {
							if (sm.movement.lot != null) {
								queryWhere = SqlBatchRunner.startBuilder(queryWhere, " AND vStoreStocks.LotId = ").append(sm.movement.lot.id).toString();
								stocksOnly = true;
							}
							else if (sm.movement.requiresArticleSelection()) {
								stocksOnly = false;
							}
							else if (sm.movement.article != null) {
								queryWhere = SqlBatchRunner.startBuilder(queryWhere, " AND vStoreStocks.ArticleId = ").append(sm.movement.article.id).toString();
								stocksOnly = true;
							}
							else {
								stocksOnly = false;
							}
						}
						else {
							stocksOnly = false;
						}

						// When a stock restriction applies, only positive quantities count, and
						// the flag is also passed to queryStores.
						if (stocksOnly) {
							queryWhere += " AND vStoreStocks.Quantity > 0";
						}

						final ArrayList<StoreItem> list = MasterDataQueries.queryStores(queryWhere, stocksOnly);

						scanResult = new ScanResult(list, ScanMode.NORMAL);
					}
					break;

					case TRACEABILITY: {
						final String queryWhere;

						if (!TextUtils.isEmpty(constraint)) {
							queryWhere = ShipmentsSearchFilter.REGISTRY_WHERE + " AND tLots.Code like " + DbUtils.buildLikePattern(constraint, true);
						}
						else {
							queryWhere = ShipmentsSearchFilter.REGISTRY_WHERE;
						}

						final ArrayList<LotItem> list = MasterDataQueries.queryLots(sm.movement.article == null ? queryWhere : SqlBatchRunner.startBuilder(queryWhere, " AND tLots.ArticleId = ").append(sm.movement.article.id).toString(), !sm.movement.allowsAnyLot());

						scanResult = new ScanResult(list, ScanMode.NORMAL);
					}
					break;

					default:
						scanResult = null;
						break;
					}
				}
				else {
					scanResult = new ScanResult(LoadState2.UNDER_THRESHOLD);
				}
			}

		}

		final FilterResults results = new FilterResults();

		results.values = scanResult;
		// Every non-null constraint reports count 1, so publishResults always applies the value,
		// including a null scanResult.
		results.count = 1;

		// Cleared after every run, so the exact-code stage happens only on the first filtering
		// after the flag is set.
		adapter.filterEnabled = false;

		return results;
	}

	@Override
	public final void publishResults(final CharSequence constraint, FilterResults results) {

		final MovementsAdapter adapter = this.holder;
		final StoreMovementsFragment sm = adapter.host;

		final ActivityInProgressHeader s = adapter.state;

		if (results.count == 0) {
			return;
		}

		s.value = (ScanResult)results.values;

		// Direct selection takes the first item, clears the list, deactivates the field and
		// applies the item to the fragment.
		if (((ScanResult)s.value).status.isDirectSelection()) {

			switch (searchType) {
			case ARTICLE: {
				final ArticleItem article = (ArticleItem)((ScanResult)s.value).items.get(0);
				((ScanResult)s.value).items.clear();

				sm.articleField.setActive(false);
				sm.setArticle(article, true);
			}
			break;

			case SOURCE_STORE: {
				final StoreItem sourceStore = (StoreItem)((ScanResult)s.value).items.get(0);
				((ScanResult)s.value).items.clear();

				sm.sourceStoreField.setActive(false);
				sm.setSourceStore(sourceStore, true);
			}
			break;

			case DESTINATION_STORE: {
				final StoreItem destinationStore = (StoreItem)((ScanResult)s.value).items.get(0);
				((ScanResult)s.value).items.clear();

				sm.destinationStoreField.setActive(false);
				sm.setDestinationStore(destinationStore, true);
			}
			break;

			case TRACEABILITY: {
				final LotItem lot = (LotItem)((ScanResult)s.value).items.get(0);
				((ScanResult)s.value).items.clear();

				sm.lotField.setActive(false);
				sm.setLot(lot, true);
			}
			break;

			default:
				break;
			}

		}

		// Runs in every case where a result was stored, so the list reflects the new state.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Article searches are limited to enabled, stockable, non-production articles.
	 */
	private static final String ARTICLE_WHERE = "tArticles.IsProduction = 0 AND tArticles.IsStockable = 1 AND tArticles.IsDisabled = 0";
	/**
	 * Lot searches exclude disabled articles and obsolete lots.
	 */
	private static final String REGISTRY_WHERE = "tArticles.IsDisabled = 0 AND tLots.IsObsolete = 0";
}
