/*
 * Loads, on a background thread, either the components a production stage needs for picking or the
 * picked components that can be returned, and flattens them into the row list a picking dialog
 * shows. doInBackground picks a provider URI and filter from the operation type and from whether
 * the list is limited to one article stage. readArticle turns cursor rows into one ArticleItem per
 * article id, and addStock attaches store and lot quantities to it. All of this builds up in one
 * ComponentBuilder, which the readers and the row-building loop share. The rows are filtered by
 * the completed switch and the search text, then onPostExecute hands the builder to the dialog's
 * controller and refreshes the view.
 */
package it.mimedex.iriday;

import unnamed.BitmapLoader;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.ArrayUtils;
import unnamed.ArticleImage;
import unnamed.ArticleItem;
import unnamed.ComponentBuilder;
import unnamed.ComponentHolder;
import unnamed.HttpResponse;
import unnamed.RowType;
import unnamed.StockItem;
import unnamed.StoreItem;
import unnamed.TraceabilityType;
import unnamed.UiUtils;

public final class PickingComponentsLoader
	extends AsyncTask<Void, Void, Void>
{
	/**
	 * Supplies the operation type, search field, completed switch, selected position and
	 * BOM-update flag, and receives the result in onPostExecute.
	 */
	public final PickingListDialog screen;
	/**
	 * Its sequence and stageDetail (articleId, quantity) feed the SQL filters and the
	 * required-quantity calculation.
	 */
	public final ArticleStage request;
	/**
	 * Set in doInBackground, not in the constructor, so both are resolved on the background
	 * thread.
	 */
	public String locale;
	public ContentResolver contentResolver;
	/**
	 * A new builder is created on each doInBackground run; readArticle, addStock and the row loop
	 * all write into it.
	 */
	public ComponentBuilder data;

	/**
	 * Every column carries an underscore alias, so readArticle and addStock look values up by
	 * alias whichever URI supplied the row. articleColumns serve both the picking and return
	 * queries; storeColumns serve the stock and return queries.
	 */
	public final String[] articleColumns =
		new String[]
		{
			"tArticles._id AS _articleId",
			"tArticles.ArticleCode AS _articleCode",
			"tArticleDescriptions.Description AS _articleDescription",
			"aArticleModels.IsStockable AS _IsStockable",
			"aArticleModels.Traceability AS _Traceability",
			"aArticleModels.IsLotMovementAutomatic AS _IsLotMovementAutomatic",
			"aArticleModels._id AS _modelArticleId",
			"aArticleModels.ArticleCode AS _modelArticleCode",
			"aArticleModelDescriptions.Description AS _modelArticleDescription",
			"tUnits._id AS _unitId",
			"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
			"tUnits.IsInteger AS _unitIsInteger",
			"tImages.Path AS _imagePath",
			"tImages.StateId AS _imageStateId"
		},
		storeColumns =
		new String[]
		{
			"tStores._id AS _storeId",
			"tStores.Code AS _storeCode",
			"tStores.HierarchyString AS _storeHierarchyString",
			"tStores.PathPrefixFormatted AS _storePathPrefixFormatted",
			"tLots._id AS _lotId",
			"tLots.Code AS _lotCode"
		};

	/**
	 * True filters by ArticleStageId = request.sequence; false filters by BOM parent =
	 * request.stageDetail.articleId.
	 */
	public final boolean filteredByArticleStage;

	/**
	 * Converted once here and passed to every new StoreItem.
	 */
	public final String
		greyMaterialColor = UiUtils.colorToHex(R.color.grigio_material_850),
		greyColor = UiUtils.colorToHex(R.color.grigio),
		searchText;

	public PickingComponentsLoader(
		PickingListDialog screen,
		ArticleStage request,
		boolean filteredByArticleStage)
	{
		this.screen = screen;
		this.request = request;
		// Lowercased once so the contains() checks against lowercased codes ignore case;
		// toString() means it is never null, only possibly empty.
		this.searchText = this.screen.searchET.getText().toString().toLowerCase();
		this.filteredByArticleStage = filteredByArticleStage;
	}

	/**
	 * Returns the item already stored for the row's article id, and fills a new one only on the
	 * first row of that article. In return mode an article repeats once per store and lot, so
	 * later rows only add stock. New items go into data.providedInterfaces to keep query order and
	 * into data.dependencies for lookup by id.
	 */
	public final ArticleItem readArticle(Cursor c)
	{
		int articleId = c.getInt(c.getColumnIndex("_articleId"));
		ArticleItem item = (ArticleItem)((SparseArray)this.data.dependencies).get(articleId);
		if(item == null)
		{
			item = new ArticleItem();
			item.articleId = articleId;
			((ArrayList<ArticleItem>)this.data.providedInterfaces).add(item);
			((SparseArray<ArticleItem>)this.data.dependencies).put(articleId, item);

			item.unit = CursorRowMapper.fromCursor(c, "_unitId", "_unitCode", "_unitIsInteger");
			item.modelArticleId = c.getInt(c.getColumnIndex("_modelArticleId"));

			item.traceability = TrackingMode.get(c.getInt(c.getColumnIndex("_Traceability")));
			// Automatic lot movement needs both the session setting and the article's own flag.
			item.isLotMovementAutomatic =
				screen.host.session.settings.lotMovementAutomaticEnabled &&
				c.getInt(c.getColumnIndex("_IsLotMovementAutomatic")) == 1;

			// Picking decision: non-stockable wins; otherwise traced articles split by
			// automatic/manual and serial/lot, and untraced ones by the BOM's manual-usage flag.
			// For example, a stockable, serial-tracked, automatic article becomes
			// AUTOMATIC_WITH_SERIAL_NUMBER_TRACEABILITY. The BOM columns read here exist only in
			// the picking query.
			if(screen.operationType == PickingListDialog.OperationType.PICKING)
			{
				item.isBomAddedByApp = c.getInt(c.getColumnIndex("_IsBomAddedByApp")) == 1;

				if(c.getInt(c.getColumnIndex("_IsStockable")) != 1)
					item.traceabilityType = TraceabilityType.NOT_STOCKABLE;
				else
					if(item.traceability.isEnabled())
						if(item.isLotMovementAutomatic)
							item.traceabilityType = item.traceability == TrackingMode.SERIAL_NUMBER ? TraceabilityType.AUTOMATIC_WITH_SERIAL_NUMBER_TRACEABILITY : TraceabilityType.AUTOMATIC_WITH_LOT_TRACEABILITY;
						else
							item.traceabilityType = item.traceability == TrackingMode.SERIAL_NUMBER ? TraceabilityType.MANUAL_WITH_SERIAL_NUMBER_TRACEABILITY : TraceabilityType.MANUAL_WITH_LOT_TRACEABILITY;
					else
					{
						boolean isChildUsageManual = c.getInt(c.getColumnIndex("_IsChildUsageManual")) == 1;
						if(isChildUsageManual)
							item.traceabilityType = TraceabilityType.MANUAL_WITHOUT_TRACEABILITY;
						else
							item.traceabilityType = TraceabilityType.AUTOMATIC_WITHOUT_TRACEABILITY;
					}
			}
			else
			{
				// When returning, only the manual variants are used.
				item.traceabilityType = item.traceability.isEnabled() ?
					(item.traceability == TrackingMode.SERIAL_NUMBER ? TraceabilityType.MANUAL_WITH_SERIAL_NUMBER_TRACEABILITY : TraceabilityType.MANUAL_WITH_LOT_TRACEABILITY) :
					TraceabilityType.MANUAL_WITHOUT_TRACEABILITY;
			}

			// getColumnIndex gives -1 for a missing column, and the return query has neither
			// _ConsumptionMultiplier nor _PickedQuantity. Both then fall back to zero, so required
			// and picked quantities are zero in return mode.
			int multiplierIndex = c.getColumnIndex("_ConsumptionMultiplier");
			item.consumptionMultiplier = multiplierIndex < 0 || c.isNull(multiplierIndex) ?
				BigDecimal.ZERO :
				DbUtils.toDecimal(c.getLong(multiplierIndex));
			// MathContext(4, DOWN) keeps four significant digits and truncates. For example,
			// 123.45 × 2 = 246.90 becomes 246.9, and 1.2345 × 3 = 3.7035 becomes 3.703.
			item.requiredQuantity = this.request.stageDetail.quantity.multiply(item.consumptionMultiplier, new MathContext(4, RoundingMode.DOWN));
			int pickedIndex = c.getColumnIndex("_PickedQuantity");
			item.pickedQuantity = pickedIndex < 0 || c.isNull(pickedIndex) ?
				BigDecimal.ZERO :
				DbUtils.toDecimal(c.getLong(pickedIndex));

			// Example: required 10 and picked 4 gives 6 to pick; picked 12 gives 0, never a
			// negative value.
			item.quantityToPick =
			(
				screen.operationType == PickingListDialog.OperationType.PICKING &&
				item.requiredQuantity.compareTo(item.pickedQuantity) > 0
			) ?
				item.requiredQuantity.subtract(item.pickedQuantity) :
				BigDecimal.ZERO;

			// Completed only in picking mode, when the type is not pickable, the BOM line was
			// added by the app, or picked ≥ required. In return mode nothing is completed, so the
			// completed switch hides nothing there.
			item.isCompleted =
				screen.operationType == PickingListDialog.OperationType.PICKING &&
				(
					!item.traceabilityType.isPickable() ||
					item.isBomAddedByApp ||
					item.requiredQuantity.compareTo(item.pickedQuantity) <= 0
				);

			// instantiation counts each distinct article read; componentType counts those that are
			// completed.
			this.data.instantiation++;
			if(item.isCompleted)
				this.data.componentType++;

			item.modelArticleCode = c.getString(c.getColumnIndex("_articleCode"));
			item.modelArticleCode = c.getString(c.getColumnIndex("_modelArticleCode"));

			item.modelArticleDescription = c.getString(c.getColumnIndex("_articleDescription"));
			item.modelArticleDescription = c.getString(c.getColumnIndex("_modelArticleDescription"));

			ArticleImage image = new ArticleImage();
			// A null state id becomes 0.
			image.stateId =
				c.isNull(c.getColumnIndex("_imageStateId")) ?
				0 :
				c.getInt(c.getColumnIndex("_imageStateId"));
			// The thumbnail is loaded right here on the background thread; with no path the image
			// has a null thumbnail.
			String imagePath = c.getString(c.getColumnIndex("_imagePath"));
			if(imagePath != null)
				image.thumbnail = BitmapLoader.load(imagePath, R.dimen.dettagli_lavoro_fragment_dati_image_width, R.dimen.dettagli_lavoro_fragment_dati_image_height);
			else
				image.thumbnail = null;
			item.image = image;
		}

		return item;
	}

	/**
	 * Appends one StockItem per cursor row without merging quantities.
	 */
	public final void addStock(Cursor c, ArticleItem item)
	{
		BigDecimal stockQuantity = DbUtils.toDecimal(c.getLong(c.getColumnIndex("_stockQuantity")));
		int storeId = c.getInt(c.getColumnIndex("_storeId"));
		String
			storeCode = c.getString(c.getColumnIndex("_storeCode")),
			storePathPrefix = c.getString(c.getColumnIndex("_storePathPrefixFormatted")),
			storeHierarchyString = c.getString(c.getColumnIndex("_storeHierarchyString"));

		// Stores are shared across all articles through data.exposedInterfaces, keyed by store id,
		// so each store id maps to one StoreItem.
		SparseArray<StoreItem> stores = (SparseArray<StoreItem>)this.data.exposedInterfaces;
		StoreItem store = stores.get(storeId);
		if(store == null)
		{
			store =
				new StoreItem(
					storeId,
					storeCode,
					storeHierarchyString,
					storePathPrefix,
					this.greyColor,
					this.greyMaterialColor);
			stores.put(storeId, store);
		}

		// A row without a lot id gives a null lot.
		HttpResponse lot;
		if(!c.isNull(c.getColumnIndex("_lotId")))
		{
			int lotId = c.getInt(c.getColumnIndex("_lotId"));
			String lotCode = c.getString(c.getColumnIndex("_lotCode"));
			lot = new HttpResponse(lotCode, lotId);
		}
		else
			lot = null;

		StockItem stockItem = new StockItem(item, store, lot, stockQuantity);
		item.stocks.add(stockItem);
	}

	@Override
	public final Void doInBackground(Void... arg0)
	{
		// Sent to the provider as the "locale" query parameter for the translated descriptions and
		// unit codes.
		this.locale = Locale.getDefault().toString();
		this.contentResolver = MyApplication.appContext.getContentResolver();

		this.data = new ComponentBuilder();

		String filter = null;

		Cursor c = null;
		Uri uri = null;

		// 0: picking components, 1: returning picked components
		switch(this.screen.operationType.ordinal())
		{
			// Picking runs two queries: components first, then stocks. Stocks can attach only to
			// articles the first query returned.
			case 0:
				if(this.filteredByArticleStage)
				{
					uri = IridayProvider.UriTarget.COMPONENTS_FOR_PICKING_LIST_FILTERED_BY_ARTICLE_STAGE.getUri();
					filter =
						"tArticleStageRequiredQuantities.ArticleStageId = " + this.request.sequence +
						" AND tArticleStageRequiredQuantities.Quantity > 0";
				}
				else
				{
					uri = IridayProvider.UriTarget.COMPONENTS_FOR_PICKING_LIST_NOT_FILTERED.getUri();
					filter =
						"tBom.ParentArticleId = " + this.request.stageDetail.articleId;
				}
				uri = uri.buildUpon().appendQueryParameter("locale", this.locale).build();
				try
				{
					// The sort order (BOM visual order, code, id) fixes the order of
					// providedInterfaces and so the order of the component rows.
					c = contentResolver.query(
						uri,
						(String[])ArrayUtils.concat(
							this.articleColumns,
							this.filteredByArticleStage ?
								new String[]
								{
									"tBom.IsChildUsageManual AS _IsChildUsageManual",
									"tBom.IsAddedByApp AS _IsBomAddedByApp",
									"tArticleStageRequiredQuantities.Quantity AS _ConsumptionMultiplier",
									"vPickedComponentByArticleStageTotalQuantities.Quantity AS _PickedQuantity"
								} :
								new String[]
								{
									"tBom.IsChildUsageManual AS _IsChildUsageManual",
									"tBom.IsAddedByApp AS _IsBomAddedByApp",
									"tBom.ChildQuantity AS _ConsumptionMultiplier",
									"vPickedComponentByParentTotalQuantities.Quantity AS _PickedQuantity"
								}
						),
						filter,
						null,
						"tBom.VisualOrder, tArticles.ArticleCode, tArticles._id");

					if(c != null)
						while(c.moveToNext())
							readArticle(c);
				}
				finally
				{
					if(c != null)
						c.close();
				}

				// Only stockable articles with positive stock. Ordering by article, then lot code
				// and lot id, keeps each lot's stocks next to each other, which the lot-header
				// logic below relies on.
				uri = this.filteredByArticleStage ? IridayProvider.UriTarget.STORE_STOCKS_FOR_COMPONENTS_FILTERED_BY_ARTICLE_STAGE.getUri() : IridayProvider.UriTarget.STORE_STOCKS_FOR_COMPONENTS_NOT_FILTERED.getUri();
				c = null;
				try
				{
					c = contentResolver.query(
						uri,
						(String[])ArrayUtils.concat(
							new String[]
							{
								"tArticles._id AS _articleId",
								"vStoreStocks.Quantity AS _stockQuantity"
							},
							this.storeColumns
						),
						(this.filteredByArticleStage ?
							"tArticleStageRequiredQuantities.ArticleStageId = " + this.request.sequence :
							"tBom.ParentArticleId = " + this.request.stageDetail.articleId)
						 + " AND aArticleModels.IsStockable = 1" +
						" AND vStoreStocks.Quantity > 0",
						null,
						"vStoreStocks.ArticleId, tLots.Code, tLots._id, tStores.Path, tStores._id");

					if(c != null)
						while(c.moveToNext())
						{
							int articleId = c.getInt(c.getColumnIndex("_articleId"));
							// Stock rows for articles missing from the component query are
							// skipped.
							ArticleItem item = (ArticleItem)((SparseArray)this.data.dependencies).get(articleId);
							if(item != null)
								addStock(c, item);
						}
				}
				finally
				{
					if(c != null)
						c.close();
				}
				break;
			// Returning uses one query whose rows are per article, store and lot picked totals.
			// readArticle reuses the item, so each row adds one stock entry.
			case 1:
				if(this.filteredByArticleStage)
				{
					uri = IridayProvider.UriTarget.PICKING_RETURNABLE_FILTERED_BY_ARTICLE_STAGE.getUri();
					filter =
						"vPickedByArticleStageLotStoreTotalQuantities.ConsumingArticleStageId = " + this.request.sequence +
						" AND vPickedByArticleStageLotStoreTotalQuantities.Quantity > 0";
				}
				else
				{
					uri = IridayProvider.UriTarget.PICKING_RETURNABLE_NOT_FILTERED.getUri();
					filter =
						"vPickedByParentLotStoreTotalQuantities.ParentArticleId = " + this.request.stageDetail.articleId +
						" AND vPickedByParentLotStoreTotalQuantities.Quantity > 0";
				}
				uri = uri.buildUpon().appendQueryParameter("locale", this.locale).build();
				try
				{
					c = contentResolver.query(
						uri,
						this.filteredByArticleStage ?
							(String[])ArrayUtils.concat(
								(String[])ArrayUtils.concat(this.articleColumns, this.storeColumns),
								new String[]{"vPickedByArticleStageLotStoreTotalQuantities.Quantity AS _stockQuantity"}
							):
							(String[])ArrayUtils.concat(
								(String[])ArrayUtils.concat(this.articleColumns, this.storeColumns),
								new String[]{"vPickedByParentLotStoreTotalQuantities.Quantity AS _stockQuantity"}
							),
						filter,
						null,
						"tArticles.ArticleCode, tArticles._id, tLots.Code, tLots._id, tStores.Path, tStores._id");

					if(c != null)
						while(c.moveToNext())
						{
							ArticleItem refComp = readArticle(c);
							addStock(c, refComp);
						}
				}
				finally
				{
					if(c != null)
						c.close();
				}
				break;
		}

		// When the search text equals a store code (case-insensitive via COLLATE NOCASE), the
		// search switches to store mode. Quotes are doubled so the text stays inside the SQL
		// literal.
		ArrayList<String> matchedStoreHierarchyStrings = new ArrayList<String>();
		if(!TextUtils.isEmpty(this.searchText))
		{
			c = null;
			try
			{
				c = this.contentResolver.query(
					IridayProvider.UriTarget.RAW_QUERY.getUri(),
					null,
					"SELECT HierarchyString FROM tStores WHERE Code = " +
					(this.searchText != null ? "'" + this.searchText.replace("'", "''") + "'" : "''") +
					" COLLATE NOCASE",
					null,
					null);

				if(c != null)
					while(c.moveToNext())
						matchedStoreHierarchyStrings.add(c.getString(0));
			}
			finally
			{
				if(c != null)
					c.close();
			}
		}
		// Shared across all articles, so a store already found matching skips the prefix test for
		// later stocks.
		Set<Integer> matchingStoreIds = new HashSet<Integer>();

		ArrayList<ComponentHolder> rows = (ArrayList<ComponentHolder>)this.data.componentName;
		boolean isFirst = true;
		for(ArticleItem element : (ArrayList<ArticleItem>)this.data.providedInterfaces)
		{
			// The completed switch hides completed components before any search matching.
			if(
				element.isCompleted &&
				this.screen.completedFilterSwitch.isChecked())
				continue;

			boolean showComp = false;
			if(!this.searchText.isEmpty())
			{
				// Article mode: a component matches when its article code contains the text. For
				// example, "ab1" matches "XAB12". Only traced components that miss on the code
				// then try their lots' codes.
				if(matchedStoreHierarchyStrings.isEmpty())
				{
					element.matchesArticle =
						element.modelArticleCode != null &&
						element.modelArticleCode.toLowerCase().contains(this.searchText);

					element.matchesStock = false;

					if(!element.matchesArticle && element.traceability.isEnabled())
					{
						for(StockItem si : (ArrayList<StockItem>)element.stocks)
						{
							si.isMatching = si.lot != null && si.lot.code != null && si.lot.code.toLowerCase().contains(this.searchText);
							if(si.isMatching && !element.matchesStock)
								element.matchesStock = true;
						}
					}
				}
				else
				{
					// Store mode ignores the article code. A stock matches when its store's
					// hierarchy string begins with any matched store's hierarchy string.
					element.matchesArticle = false;
					element.matchesStock = false;
					for(StockItem si : (ArrayList<StockItem>)element.stocks)
					{
						if(!matchingStoreIds.contains(si.store.id))
						{
							for(int j = 0; j < matchedStoreHierarchyStrings.size(); j++)
							{
								String s = matchedStoreHierarchyStrings.get(j);
								if(si.store.hierarchyString.startsWith(s))
								{
									si.isMatching = true;
									matchingStoreIds.add(si.store.id);
									break;
								}
							}
						}
						else
							si.isMatching = true;

						if(si.isMatching && !element.matchesStock)
							element.matchesStock = true;
					}
				}

				showComp = element.matchesArticle || element.matchesStock;
			}
			else
				showComp = true;

			// A divider goes before every shown component except the first.
			if(!showComp)
				continue;
			else if(!isFirst)
				rows.add(new ComponentHolder(RowType.COMPONENT_DIVIDER));
			else
				isFirst = false;

			ComponentHolder row = new ComponentHolder(RowType.COMPONENT);
			rows.add(row);
			row.article = element;

			// In picking mode, data.factory records the list index of the selected component's
			// row.
			if(
				this.screen.operationType == PickingListDialog.OperationType.PICKING &&
				this.screen.selectedPosition != null &&
				this.screen.selectedPosition.equals(element.modelArticleId))
				this.data.factory = rows.size() - 1;

			if(element.traceabilityType != TraceabilityType.NOT_STOCKABLE)
			{
				if(element.stocks.size() > 0)
				{
					RowType stockRowType = RowType.getStockRowType(element.traceabilityType);

					// Starts at -1 so the first lot-bearing stock gets a header. A LOT header is
					// added whenever the lot id differs from the previous stock's, so a lot is
					// grouped only when its stocks are adjacent.
					Integer currentLotId = -1;
					for(StockItem si : (ArrayList<StockItem>)element.stocks)
					{
						// With a search, a code match shows all stocks; otherwise only the
						// matching stocks are shown.
						if(this.searchText.isEmpty() || element.matchesArticle || si.isMatching)
						{
							if(
								element.traceabilityType == TraceabilityType.MANUAL_WITH_LOT_TRACEABILITY ||
								element.traceabilityType == TraceabilityType.AUTOMATIC_WITH_LOT_TRACEABILITY)
							{
								if(
									(currentLotId == null && si.lot != null) ||
									(currentLotId != null && !currentLotId.equals(si.getLotId())))
								{
									row = new ComponentHolder(RowType.LOT);
									rows.add(row);
									row.lot = si.lot;
									currentLotId = si.getLotId();
								}
							}

							row = new ComponentHolder(stockRowType);
							rows.add(row);
							row.stock = si;
							// Serial-number rows carry their lot on the stock row itself instead
							// of under a header.
							if(
								element.traceabilityType == TraceabilityType.MANUAL_WITH_SERIAL_NUMBER_TRACEABILITY ||
								element.traceabilityType == TraceabilityType.AUTOMATIC_WITH_SERIAL_NUMBER_TRACEABILITY)
								row.lot = si.lot;
						}
					}
				}
				else
					rows.add(new ComponentHolder(RowType.NO_STOCKS));
			}
			else
				rows.add(new ComponentHolder(RowType.NOT_STOCKABLE));
		}

		// Ends with a divider, or a NO_ITEMS placeholder when nothing passed the filters;
		// ADD_RAW_MATERIAL can still follow either one.
		if(!rows.isEmpty())
			rows.add(new ComponentHolder(RowType.COMPONENT_DIVIDER));
		else
			rows.add(new ComponentHolder(RowType.NO_ITEMS));

		if(
			this.screen.operationType == PickingListDialog.OperationType.PICKING &&
			this.screen.enableBomUpdate)
			rows.add(new ComponentHolder(RowType.ADD_RAW_MATERIAL));

		return null;
	}

	@Override
	public final void onPostExecute(Void result)
	{
		// Runs on the UI thread: it replaces the controller's data, then sets showCompleted and
		// redraws.
		this.screen.controller.data = this.data;

		this.screen.showCompleted = true;
		this.screen.updatePickingView();
	}
}
