/*
 * Builds the rows of a picking or return list for a process stage, working on a background thread.
 * doInBackground queries the content provider for components and their stocks, or for quantities
 * already picked. readArticleRow turns each cursor row into one ComponentItem per article, and
 * addStockRow attaches a RowQuantity for each store/lot quantity. All of this lives in a
 * GroupState keyed by article id and store id. The search text is then matched against article and
 * lot codes, or against store hierarchies when it equals a store code, and the remaining
 * components are flattened into typed PickingRow entries. onPostExecute hands the GroupState to
 * the host dialog and refreshes it.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.ArrayUtils;
import unnamed.ArticleImage;
import unnamed.BitmapLoader;
import unnamed.GroupState;
import unnamed.PickingRow;
import unnamed.PickingRowType;
import unnamed.RowQuantity;
import unnamed.StoreGroup;
import unnamed.StockLot;
import unnamed.ComponentItem;
import unnamed.TraceabilityMode;

/**
 * La classe {@code ComponentsLoadTask} carica i componenti visualizzati nella
 * lista di picking
 */
public final class ComponentsLoadTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Dialog read both here and in doInBackground for the search text, operation type, session
	 * settings, completed switch and default picker article.
	 */
	public final PickingListDialog host;
	public final ArticleStage parameters;
	/**
	 * Assigned at the start of doInBackground; the locale string is appended as a "locale" query
	 * parameter to the component and returnable URIs.
	 */
	public ContentResolver contentResolver;
	public String locale;
	public final String filterText;
	/**
	 * Created fresh by doInBackground and published by onPostExecute; readArticleRow and
	 * addStockRow need it to be initialized first.
	 */
	public GroupState result;
	public final boolean filterByArticleStage;

	/**
	 * Hex colors computed once at construction and used by addStockRow to build store display
	 * paths; when one is null, plain text is used instead of a font tag.
	 */
	public final String greyMaterialColor = UiUtils.colorToHex(R.color.grigio_material_850);
	public final String greyColor = UiUtils.colorToHex(R.color.grigio);

	/**
	 * Article, model, unit and image aliases read by readArticleRow; each query concatenates them
	 * with the columns of its own branch.
	 */
	public final String[] articleColumns = new String[] {
			"tArticles._id AS _articleId",
			"tArticles.ArticleCode AS _articleCode",
			"tArticleDescriptions.Description AS _articleDescription",
			"aArticleModels.IsStockable AS _IsStockable", "aArticleModels.Traceability AS _Traceability",
			"aArticleModels.IsLotMovementAutomatic AS _IsLotMovementAutomatic", "aArticleModels._id AS _modelArticleId",
			"aArticleModels.ArticleCode AS _modelArticleCode",
			"aArticleModelDescriptions.Description AS _modelArticleDescription", "tUnits._id AS _unitId",
			"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
			"tUnits.IsInteger AS _unitIsInteger", "tImages.Path AS _imagePath", "tImages.StateId AS _imageStateId" };
	/**
	 * Store and lot aliases read by addStockRow; _lotId and _lotCode are null for stocks without a
	 * lot.
	 */
	public final String[] storeColumns = new String[] {
			"tStores._id AS _storeId",
			"tStores.Code AS _storeCode",
			"tStores.HierarchyString AS _storeHierarchyString",
			"tStores.PathPrefixFormatted AS _storePathPrefixFormatted",
			"tLots._id AS _lotId",
			"tLots.Code AS _lotCode", };

	/**
	 * Takes a lowercase snapshot of the search text so that filtering matches regardless of case;
	 * the article stage filter is forced off unless the host is ready.
	 */
	public ComponentsLoadTask(PickingListDialog host, ArticleStage parameters, boolean filterByArticleStage) {
		this.host = host;
		this.parameters = parameters;
		filterText = host.searchField.getText().toString().toLowerCase();
		if (host.ready)
			this.filterByArticleStage = filterByArticleStage;
		else
			this.filterByArticleStage = false;
	}

	/**
	 * @param cursor contiene una riga della query relativa ad un articolo utilizzato nella fase del processo
	 * @return l'oggetto che rappresenta una riga nella lista degli articoli da prelevare
	 */
	public final ComponentItem readArticleRow(Cursor cursor) {
		// Components are deduplicated by article id, so a cursor that repeats an article (one row
		// per lot or store) fills the item only from its first row.
		final int articleId = cursor.getInt(cursor.getColumnIndex("_articleId"));
		ComponentItem componentItem = result.rowStates.get(articleId);
		if (componentItem == null) {
			componentItem = new ComponentItem();
			componentItem.image = new ArticleImage();
			componentItem.stocks = new ArrayList<>();
			componentItem.articleId = articleId;
			// Insertion order into columns becomes the display order, so it follows the sort order
			// of the query.
			result.columns.add(componentItem);
			result.rowStates.put(articleId, componentItem);
			componentItem.unit = CursorRecord.fromCursor(cursor, "_unitId", "_unitCode", "_unitIsInteger");
			componentItem.modelArticleId = cursor.getInt(cursor.getColumnIndex("_modelArticleId"));
			componentItem.traceability = Traceability.get(cursor.getInt(cursor.getColumnIndex("_Traceability")));
			// Lot movement is automatic only when both the session setting and the article flag
			// are on.
			componentItem.lotMovementAutomatic = host.workState.session.settings.lotMovementAutomaticEnabled
					&& cursor.getInt(cursor.getColumnIndex("_IsLotMovementAutomatic")) == 1;
			// Example: in picking, a stockable article with serial-number traceability and
			// automatic lot movement gets AUTOMATIC_WITH_SERIAL_NUMBER_TRACEABILITY, and a
			// stockable untraced one with manual child usage gets MANUAL_WITHOUT_TRACEABILITY;
			// outside picking the mode is always a MANUAL variant.
			if (host.operationType == PickingListDialog.PickingListType.PICKING) {
				componentItem.bomAddedByApp = cursor.getInt(cursor.getColumnIndex("_IsBomAddedByApp")) == 1;
				if (cursor.getInt(cursor.getColumnIndex("_IsStockable")) != 1)
					componentItem.mode = TraceabilityMode.NOT_STOCKABLE;
				else if (componentItem.traceability.isEnabled()) {
					if (componentItem.lotMovementAutomatic)
						componentItem.mode = componentItem.traceability == Traceability.SERIAL_NUMBER ? TraceabilityMode.AUTOMATIC_WITH_SERIAL_NUMBER_TRACEABILITY
								: TraceabilityMode.AUTOMATIC_WITH_LOT_TRACEABILITY;
					else
						componentItem.mode = componentItem.traceability == Traceability.SERIAL_NUMBER ? TraceabilityMode.MANUAL_WITH_SERIAL_NUMBER_TRACEABILITY
								: TraceabilityMode.MANUAL_WITH_LOT_TRACEABILITY;
				} else if (cursor.getInt(cursor.getColumnIndex("_IsChildUsageManual")) == 1)
					componentItem.mode = TraceabilityMode.MANUAL_WITHOUT_TRACEABILITY;
				else
					componentItem.mode = TraceabilityMode.AUTOMATIC_WITHOUT_TRACEABILITY;
			} else
				componentItem.mode = componentItem.traceability.isEnabled() ? componentItem.traceability == Traceability.SERIAL_NUMBER
						? TraceabilityMode.MANUAL_WITH_SERIAL_NUMBER_TRACEABILITY
						: TraceabilityMode.MANUAL_WITH_LOT_TRACEABILITY
						: TraceabilityMode.MANUAL_WITHOUT_TRACEABILITY;

			// A null multiplier becomes zero, which makes the required quantity zero; e.g. a stage
			// quantity of 3 with a multiplier of 2.5 gives a required quantity of 7.5000,
			// truncated to four decimals.
			if (!cursor.isNull(cursor.getColumnIndex("_ConsumptionMultiplier"))) {
				componentItem.consumptionMultiplier = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_ConsumptionMultiplier")));
			} else {
				componentItem.consumptionMultiplier = BigDecimal.ZERO;
			}

			// quantità richiesta totale "Quantità richiesta fase" x moltiplicatore per il componente = requiredQuantity
			componentItem.requiredQuantity = parameters.stageInfo.quantity.multiply(componentItem.consumptionMultiplier).setScale(4,
					RoundingMode.DOWN);

			// A null picked quantity counts as nothing picked yet.
			if (!cursor.isNull(cursor.getColumnIndex("_PickedQuantity"))) {
				componentItem.pickedQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_PickedQuantity")));
			} else {
				componentItem.pickedQuantity = BigDecimal.ZERO;
			}

			// quantità mancante da prelevare missingQuantity = requiredQuantity - quantità ya prelevata pickedQuantity
			// solo durante il prelievo
			if (host.operationType == PickingListDialog.PickingListType.PICKING && componentItem.requiredQuantity.compareTo(componentItem.pickedQuantity) > 0) {
				componentItem.missingQuantity = componentItem.requiredQuantity.subtract(componentItem.pickedQuantity);
			} else {
				componentItem.missingQuantity = BigDecimal.ZERO;
			}

			// Completion applies only to picking: the item is done when its mode is not pickable,
			// when the BOM line was added by the app, or when picked reaches the required
			// quantity.
			componentItem.completed = host.operationType == PickingListDialog.PickingListType.PICKING && (!componentItem.mode.isPickable()
					|| componentItem.bomAddedByApp || componentItem.requiredQuantity.compareTo(componentItem.pickedQuantity) <= 0);

			// rowCount counts distinct components and columnCount counts the completed ones, both
			// only on first sight of an article.
			result.rowCount++;
			if (componentItem.completed)
				result.columnCount++;

			cursor.getString(cursor.getColumnIndex("_articleCode"));
			componentItem.modelArticleCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
			cursor.getString(cursor.getColumnIndex("_articleDescription"));
			componentItem.modelArticleDescription = cursor.getString(cursor.getColumnIndex("_modelArticleDescription"));

			final ArticleImage articleImage = new ArticleImage();
			// A null image state is stored as 0.
			articleImage.stateId = (!cursor.isNull(cursor.getColumnIndex("_imageStateId"))) ? cursor.getInt(cursor.getColumnIndex("_imageStateId"))
					: 0;

			final String articleImagePath = cursor.getString(cursor.getColumnIndex("_imagePath"));
			// The bitmap is loaded here on the background thread at the dimensions of the detail
			// image; without a path the item has no bitmap.
			if (articleImagePath != null) {
				articleImage.bitmap = BitmapLoader.load(
						articleImagePath, R.dimen.dettagli_lavoro_fragment_dati_image_width,
						R.dimen.dettagli_lavoro_fragment_dati_image_height);
			} else
				articleImage.bitmap = null;
			// Replaces the empty placeholder image created above.
			componentItem.image = articleImage;
		}
		// For a repeated article id the existing item is returned untouched, so callers only add
		// stock to it.
		return componentItem;
	}

	/**
	 * @param cursor contiene una riga della query relativa allo stock di un articolo nella fase del processo
	 * @param dstComponent l'oggetto che rappresenta una riga nella lista degli articoli da prelevare
	 */
	public final void addStockRow(Cursor cursor, ComponentItem dstComponent) {
		// Converted with the same DbUtils.toDecimal call used for the component quantities.
		final BigDecimal stockQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_stockQuantity")));
		final int storeId = cursor.getInt(cursor.getColumnIndex("_storeId"));
		final String storeCode = cursor.getString(cursor.getColumnIndex("_storeCode"));
		final String storePathPrefixFormatted = cursor.getString(cursor
				.getColumnIndex("_storePathPrefixFormatted"));
		final String storeHierarchyString = cursor.getString(cursor.getColumnIndex("_storeHierarchyString"));

		// Store groups are shared by every stock row in the same store, so the display path is
		// built only once per store id.
		StoreGroup stock = result.columnStates.get(storeId);
		if (stock == null) {
			stock = new StoreGroup();
			stock.storeId = storeId;
			stock.hierarchyString = storeHierarchyString;

			final String greySeparator = greyColor != null ? "<font color=\"" + greyColor + "\"> > </font>" : " > ";
			final String greyMaterialCode = greyMaterialColor != null ? "<font color=\"" + greyMaterialColor + "\"><b>"
					+ storeCode + "</b></font>" : storeCode;
			// storePathPrefixFormatted is used as a format pattern with the grey separator as its
			// argument, then the store code is appended in bold grey, or plain when no color is
			// available.
			stock.displayPath = new StringBuilder(String.format(storePathPrefixFormatted, greySeparator)).append(greyMaterialCode).toString();
			result.columnStates.put(storeId, stock);
		}

		StockLot column = null;
		// Stocks without a lot keep a null lot; the lot header logic in doInBackground relies on
		// this.
		if (!cursor.isNull(cursor.getColumnIndex("_lotId"))) {
			final int lotId = cursor.getInt(cursor.getColumnIndex("_lotId"));
			final String lotCode = cursor.getString(cursor.getColumnIndex("_lotCode"));
			column = new StockLot();
			column.id = lotId;
			column.code = lotCode;
		}

		// Links component, store and lot; rows are appended in cursor order, which later decides
		// how lot headers are grouped.
		RowQuantity r = new RowQuantity();
		r.component = dstComponent;
		r.store = stock;
		r.lot = column;
		r.quantity = stockQuantity;

		dstComponent.stocks.add(r);
	}

	@Override
	public final Void doInBackground(Void... args) {
		locale = Locale.getDefault().toString();
		contentResolver = MyApplication.appContext.getContentResolver();

		// A new state per run, so a re-executed task never mixes in rows from an earlier load.
		result = new GroupState();
		result.rows = new ArrayList<>();
		result.columns = new ArrayList<>();
		result.rowStates = new SparseArray<>();
		result.columnStates = new SparseArray<>();

		Cursor cursor = null;
		// eseguo la query sui componenti
		switch (host.operationType.ordinal()) {
			case 0:
				IridayProvider.UriTarget pickingUriTarget;
				String selection;
				String[] retainedColumns;
				// The stage-filtered variant takes multipliers and picked quantities per article
				// stage (parameters.sequence) and skips zero quantities; the other takes them from
				// the BOM of the stage article.
				if (filterByArticleStage) {
					pickingUriTarget = IridayProvider.UriTarget.COMPONENTS_FOR_PICKING_LIST_FILTERED_BY_ARTICLE_STAGE;

					selection = "tArticleStageRequiredQuantities.ArticleStageId = " + parameters.sequence + " AND tArticleStageRequiredQuantities.Quantity > 0";

					retainedColumns = new String[] { "tBom.IsChildUsageManual AS _IsChildUsageManual",
							"tBom.IsAddedByApp AS _IsBomAddedByApp",
							"tArticleStageRequiredQuantities.Quantity AS _ConsumptionMultiplier",
							"vPickedComponentByArticleStageTotalQuantities.Quantity AS _PickedQuantity"
					};
				} else {
					pickingUriTarget = IridayProvider.UriTarget.COMPONENTS_FOR_PICKING_LIST_NOT_FILTERED;
					selection = "tBom.ParentArticleId = " + parameters.stageInfo.articleId;
					retainedColumns = new String[] { "tBom.IsChildUsageManual AS _IsChildUsageManual",
							"tBom.IsAddedByApp AS _IsBomAddedByApp",
							"tBom.ChildQuantity AS _ConsumptionMultiplier",
							"vPickedComponentByParentTotalQuantities.Quantity AS _PickedQuantity"
					};
				}
				// The projection must contain every alias readArticleRow reads, including the BOM
				// flags, multiplier and picked quantity added here.
				final String[] componentColumns = (String[]) ArrayUtils.concat(articleColumns, retainedColumns);
				final Uri pickingUri = pickingUriTarget.getUri().buildUpon()
						.appendQueryParameter("locale", locale)
						.build();

				try {
					// Sorted by BOM visual order, then article code and id, which fixes the order
					// in which components are displayed.
					cursor = contentResolver.query(pickingUri, componentColumns, selection, null, "tBom.VisualOrder, tArticles.ArticleCode, tArticles._id");

					// The return value is not needed here; the call registers each component in
					// result.
					if (cursor != null)
						while (cursor.moveToNext())
							readArticleRow(cursor);
				} finally {
					if (cursor != null)
						cursor.close();
				}

				// eseguo la query sulle scorte dei componenti
				IridayProvider.UriTarget stocksUriTarget;
				String where;

				// Stock rows carry only the article id and quantity plus the store/lot columns
				// read by addStockRow.
				final String[] stockRowColumns = new String[] { "tArticles._id AS _articleId",
						"vStoreStocks.Quantity AS _stockQuantity" };
				final String[] stockLocationQueryByBatchableSql = (String[]) ArrayUtils.concat(stockRowColumns, storeColumns);

				if (filterByArticleStage) {
					stocksUriTarget = IridayProvider.UriTarget.STORE_STOCKS_FOR_COMPONENTS_FILTERED_BY_ARTICLE_STAGE;

					where = "tArticleStageRequiredQuantities.ArticleStageId = " + parameters.sequence;
				} else {
					stocksUriTarget = IridayProvider.UriTarget.STORE_STOCKS_FOR_COMPONENTS_NOT_FILTERED;

					where = "tBom.ParentArticleId = " + parameters.stageInfo.articleId;
				}

				where += " AND aArticleModels.IsStockable = 1 AND vStoreStocks.Quantity > 0";
				// Sorting by article, then lot, then store path keeps each lot's stocks
				// contiguous, so the lot header loop below emits one header per run of the same
				// lot.
				String sortOrder = "vStoreStocks.ArticleId, tLots.Code, tLots._id, tStores.Path, tStores._id";
				final Uri stockUri = stocksUriTarget.getUri();
				// Reset so the finally block never closes the component cursor a second time if
				// the query throws.
				cursor = null;
				try {
					cursor = contentResolver.query(stockUri, stockLocationQueryByBatchableSql, where, null, sortOrder);

					if (cursor != null) {
						while (cursor.moveToNext()) {
							// Stocks of articles that were not loaded as components are ignored.
							final int articleId = cursor.getInt(cursor.getColumnIndex("_articleId"));
							final ComponentItem component = result.rowStates.get(articleId);
							if (component != null)
								addStockRow(cursor, component);
						}
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
				break;
			// Picked quantities per lot and store are exposed as _stockQuantity, so addStockRow
			// treats them as the returnable stock.
			case 1:
				IridayProvider.UriTarget returnUriTarget;
				String returnWhere;
				String[] returnColumns;
				final String[] returnableColumns = (String[]) ArrayUtils.concat(articleColumns, storeColumns);
				if (filterByArticleStage) {
					returnUriTarget = IridayProvider.UriTarget.PICKING_RETURNABLE_FILTERED_BY_ARTICLE_STAGE;

					returnWhere = "vPickedByArticleStageLotStoreTotalQuantities.ConsumingArticleStageId = " + parameters.sequence + " AND vPickedByArticleStageLotStoreTotalQuantities.Quantity > 0";

					returnColumns = new String[] { "vPickedByArticleStageLotStoreTotalQuantities.Quantity AS _stockQuantity" };
				} else {
					returnUriTarget = IridayProvider.UriTarget.PICKING_RETURNABLE_NOT_FILTERED;
					returnWhere = "vPickedByParentLotStoreTotalQuantities.ParentArticleId = " + parameters.stageInfo.articleId + " AND vPickedByParentLotStoreTotalQuantities.Quantity > 0";
					returnColumns = new String[] { "vPickedByParentLotStoreTotalQuantities.Quantity AS _stockQuantity" };
				}
				final String[] locationQueryByBatchableSql = (String[]) ArrayUtils.concat(returnableColumns, returnColumns);
				final Uri returnableUri = returnUriTarget.getUri().buildUpon()
						.appendQueryParameter("locale", locale)
						.build();
				try {
					cursor = contentResolver.query(returnableUri, locationQueryByBatchableSql, returnWhere, null,
							"tArticles.ArticleCode, tArticles._id, tLots.Code, tLots._id, tStores.Path, tStores._id");

					// Each row both creates or reuses its component and adds a stock entry to it.
					if (cursor != null)
						while (cursor.moveToNext())
							addStockRow(cursor, readArticleRow(cursor));
				} finally {
					if (cursor != null)
						cursor.close();
				}
				break;
		}

		// se bisogna filtrare, popola hierarchyStrings con le stringhe di gerarchia
		// dei magazzini il cui codice corrisponde al testo del campo di ricerca
		final String lowerCaseFilter = filterText;
		// With empty search text every component and stock is shown.
		final boolean filterEmpty = TextUtils.isEmpty(lowerCaseFilter);
		final ArrayList<String> hierarchyStrings = new ArrayList<>();
		if (!filterEmpty) {
			// Exact store code match, case-insensitive, with the text quoted through
			// DbUtils.quoteSql.
			String hierarchySql = "SELECT HierarchyString FROM tStores WHERE Code = "
					+ DbUtils.quoteSql(lowerCaseFilter) + " COLLATE NOCASE";
			cursor = null;
			try {
				cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(),
						null, hierarchySql, null, null);
				if (cursor != null) {
					while (cursor.moveToNext())
						hierarchyStrings.add(cursor.getString(0));
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		// quindi per ogni componente presenta le righe in elenco in base al filtro
		// di ricerca e alle partite e giacenze effettivamente disponibili
		boolean pendingStartup = true;
		// Caches store ids already found inside a matching hierarchy, so later components skip the
		// prefix scan for those stores.
		final HashSet<Integer> okStoreIds = new HashSet<>();

		for (ComponentItem component : result.columns) {
			// salta i componenti completati se è attivo il relativo filtro
			if (component.completed && host.completedFilterSwitch.isChecked()) {
				continue;
			}
			if (!filterEmpty) {
				component.stocksMatchFilter = false;
				// With no matching store code the text is matched as a substring of the model
				// article code, or of lot codes for traced articles; otherwise only store
				// hierarchy matches count.
				if (hierarchyStrings.isEmpty()) {
					// aggiusta lo stato del componente in base al filtro di ricerca
					component.codeMatchesFilter = (component.modelArticleCode != null) && component.modelArticleCode.toLowerCase().contains(lowerCaseFilter);
					// Lot codes are checked only when the article code itself did not match.
					if (!component.codeMatchesFilter && component.traceability.isEnabled()) {
						for (RowQuantity rowQuantity : component.stocks) {
							rowQuantity.matchesFilter = rowQuantity.lot != null && rowQuantity.lot.code != null
									&& rowQuantity.lot.code.toLowerCase().contains(lowerCaseFilter);
							if (rowQuantity.matchesFilter && !component.stocksMatchFilter)
								component.stocksMatchFilter = true;
						}
					}
				} else {
					// hierarchyStrings non è vuoto
					component.codeMatchesFilter = false;
					for (RowQuantity rowQuantity : component.stocks) {
						if (!okStoreIds.contains(rowQuantity.store.storeId)) {
							for (String hierarchyString : hierarchyStrings) {
								// A store matches when its hierarchy string starts with that of a
								// store whose code equals the search text, so it covers that store
								// and, by prefix, those whose strings extend it.
								if (rowQuantity.store.hierarchyString.startsWith(hierarchyString)) {
									rowQuantity.matchesFilter = true;
									okStoreIds.add(rowQuantity.store.storeId);
									break;
								}
							}
						} else
							rowQuantity.matchesFilter = true;

						if (rowQuantity.matchesFilter && !component.stocksMatchFilter)
							component.stocksMatchFilter = true;
					}
				}
			}

			// A component is shown when no filter is set, its code matches, or at least one of its
			// stocks matches.
			if (!(!filterEmpty && !component.codeMatchesFilter && !component.stocksMatchFilter)) {
				// Dividers go between components, never before the first one.
				if (!pendingStartup)
					result.rows.add(new PickingRow(PickingRowType.COMPONENT_DIVIDER));
				else
					pendingStartup = false;

				PickingRow componentRow = new PickingRow(PickingRowType.COMPONENT);
				result.rows.add(componentRow);
				componentRow.component = component;

				// se il componente è quello di default del picker, lo espande
				if ((host.operationType == PickingListDialog.PickingListType.PICKING)
						&& (host.pickingHolder != null)
						&& (host.pickingHolder.equals(component.modelArticleId)))
					result.selected = result.rows.size() - 1;

				// -1 is the starting value of the last lot seen; each component starts its own lot
				// grouping.
				Integer lotId = -1;
				if (component.mode != TraceabilityMode.NOT_STOCKABLE) {
					if (component.stocks.size() > 0) {
						final PickingRowType stockRowType = PickingRowType.getStockRowType(component.mode);

						for (RowQuantity rowQuantity : component.stocks) {
							// Under a filter, when only some stocks matched, just those stocks are
							// listed.
							if ((filterEmpty || component.codeMatchesFilter
									|| rowQuantity.matchesFilter)) {
								// quando cambia il lotto delle giacenze
								// inserisce una riga di intestazione
								if ((component.mode == TraceabilityMode.MANUAL_WITH_LOT_TRACEABILITY
										|| component.mode == TraceabilityMode.AUTOMATIC_WITH_LOT_TRACEABILITY)
										&& (lotId == null ? rowQuantity.lot != null : !lotId.equals(rowQuantity.getLotId()))) {
									// For lot-traced modes a LOT header is inserted each time the
									// lot id changes between consecutive stock rows.
									final PickingRow lotRow = new PickingRow(PickingRowType.LOT);
									result.rows.add(lotRow);
									lotRow.lot = rowQuantity.lot;
									lotId = rowQuantity.getLotId();
								}

								final PickingRow stockRow = new PickingRow(stockRowType);
								result.rows.add(stockRow);
								stockRow.stock = rowQuantity;

								// Serial-number modes get no header; the lot is carried on the
								// stock row itself.
								if (component.mode == TraceabilityMode.MANUAL_WITH_SERIAL_NUMBER_TRACEABILITY
										|| component.mode == TraceabilityMode.AUTOMATIC_WITH_SERIAL_NUMBER_TRACEABILITY)
									stockRow.lot = rowQuantity.lot;
							}
						}
					} else
						result.rows.add(new PickingRow(PickingRowType.NO_STOCKS));
				} else
					result.rows.add(new PickingRow(PickingRowType.NOT_STOCKABLE));
			}
		}

		// A trailing divider closes a non-empty list; an empty one shows a single NO_ITEMS row.
		if (!result.rows.isEmpty())
			result.rows.add(new PickingRow(PickingRowType.COMPONENT_DIVIDER));
		else
			result.rows.add(new PickingRow(PickingRowType.NO_ITEMS));
		// The add raw material row is appended in picking when BOM updates are enabled, even after
		// NO_ITEMS.
		if (host.operationType == PickingListDialog.PickingListType.PICKING && host.bomUpdateEnabled)
			result.rows.add(new PickingRow(PickingRowType.ADD_RAW_MATERIAL));

		// Termina la lettura dei dati per la lista
		return null;
	}

	@Override
	public final void onPostExecute(Void v) {
		// Runs on the UI thread after doInBackground; it publishes the new state, sets
		// completedOnly and redraws the list.
		host.pickingState.groupState = result;
		host.completedOnly = true;
		host.refreshPickingList();
	}
}
