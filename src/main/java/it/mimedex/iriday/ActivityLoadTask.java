/*
 * Gathers, on a background thread, everything the piece-unloading dialog needs for one article
 * stage, and builds the list of rows it shows. doInBackground runs several content-provider
 * queries in a fixed order: it finds the current actual activity and machine when the controller
 * has none, then reads produced and rejected totals and the coverage target, then the reject
 * causals, and then the grouped stages. From these it fills a StageCoverage, whose rows list is
 * the adapter's layout. onPostExecute, on the UI thread, hands that result to the fragment's
 * quantity controller, marks it initialized, and refreshes the views.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.ActualActivityItem;
import unnamed.BlockingInfo;
import unnamed.GroupItem;
import unnamed.GroupMode;
import unnamed.GroupedItem;
import unnamed.Machine;
import unnamed.BigDecimalUtils;
import unnamed.QuantityItem;
import unnamed.RejectedRow;
import unnamed.Settings;
import unnamed.StageCoverage;

public final class ActivityLoadTask extends AsyncTask<Void, Void, Void>
{
	@Override
	public final Void doInBackground(Void... params)
	{
		// A new StageCoverage is built on each run and is only handed to the controller in
		// onPostExecute, so the UI never sees a half-filled result.
		result = new StageCoverage();
		
		ContentResolver resolver = MyApplication.appContext.getContentResolver();
		Cursor cr = null;
		
		// Falls back to Settings.defaultLevel when the session config has no coverage level; the
		// level is used later to pick the group coverage quantity.
		result.coverageLevel = fragment.controller.session.config.coverageLevel != null ?
			fragment.controller.session.config.coverageLevel : Settings.defaultLevel;
		
		// The host activity is looked up only when the controller has none yet, so a host chosen
		// earlier is kept. When a source is already set, the search is limited to that machine's
		// activities.
		if (fragment.quantityController.host == null)
		{
			String andMachine = fragment.quantityController.source != null ?
				(" AND MachineId = " + ((Machine) fragment.quantityController.source).id) : "";
			try
			{
				// Only activities that do not belong to a group activity are considered. The
				// ordering puts open activities (null EndTimestamp maps to 0) first, then the
				// latest end, then the latest start, then the highest _id, and LIMIT 1 keeps the
				// top one.
				String sql = "SELECT SyncKey, MachineId FROM tActualActivities WHERE ArticleStageId = " + fragment.articleStage.sequence +
					" AND GroupArticleStageActualActivitySyncKey IS NULL" + andMachine +
					" ORDER BY " +
						" CASE WHEN EndTimestamp IS NULL THEN 0 ELSE 1 END," +
						"EndTimestamp DESC, " +
						"StartTimestamp DESC, " +
						"_id DESC " +
					" LIMIT 1";
				cr = resolver.query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
				if (cr != null && cr.moveToNext())
				{
					String activitySyncKey = cr.getString(cr.getColumnIndex("SyncKey"));
					fragment.quantityController.host = new ActualActivityItem(activitySyncKey, fragment.articleStage.sequence, fragment.articleStage.stageType == StageType.GROUP);
					// A machine taken from the activity is set as the source only when none was
					// given and the row has a MachineId. Its description is copied from
					// controller.machines only when that map has an entry for the id.
					if (fragment.quantityController.source == null &&
						!cr.isNull(cr.getColumnIndex("MachineId")))
					{
						Machine machine = new Machine(false);
						fragment.quantityController.source = machine;
						machine.id = cr.getInt(cr.getColumnIndex("MachineId"));
						BlockingInfo blocks = (BlockingInfo) fragment.controller.machines.get(((Machine) fragment.quantityController.source).id);
						if (blocks != null)
							((Machine) fragment.quantityController.source).description = blocks.description;
					}
				}
			}
			finally
			{
				if (cr != null)
					cr.close();
			}
		}
		
		try
		{
			// One row per stage: the LEFT JOINs keep the stage even when a view has no row for it,
			// and those missing sums come back as NULL columns, which are read as zero below.
			String sql = "SELECT " +
				" _pq.TotalProducedQuantity AS _articleStageTotalProducedQuantity" +
				", _pq.NotFromGroupProducedQuantity AS _articleStageNotFromGroupProducedQuantity" +
				", _rq.TotalRejectedQuantity AS _articleStageTotalRejectedQuantity" +
				", _rq.NotFromGroupRejectedQuantity AS _articleStageNotFromGroupRejectedQuantity" +
				", _gq.FullCoverageQuantity AS _articleStageGroupFullCoverageQuantity" +
				", _gq.MinimumCoverageQuantity AS _articleStageGroupMinimumCoverageQuantity" +
				" FROM tArticleStages _as" +
				" LEFT JOIN vArticleStageTotalProducedQuantities _pq ON _as._id = _pq.ArticleStageId" +
				" LEFT JOIN vArticleStageTotalRejectedQuantities _rq ON _as._id = _rq.ArticleStageId" +
				" LEFT JOIN vArticleStageGroupTargetQuantities _gq ON _as._id = _gq.ArticleStageGroupId" +
				" WHERE _as._id = " + fragment.articleStage.sequence;
			cr = resolver.query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
			if (cr != null && cr.moveToNext())
			{
				if (!cr.isNull(cr.getColumnIndex("_articleStageTotalProducedQuantity")))
				{
					long longNumber = cr.getLong(cr.getColumnIndex("_articleStageTotalProducedQuantity"));
					result.totalProduced = QuantityUtils.toDecimal(longNumber);
				}
				else
					result.totalProduced = BigDecimal.ZERO;

				if (!cr.isNull(cr.getColumnIndex("_articleStageNotFromGroupProducedQuantity")))
				{
					long longNumber = cr.getLong(cr.getColumnIndex("_articleStageNotFromGroupProducedQuantity"));
					result.notFromGroupProduced = QuantityUtils.toDecimal(longNumber);
				}
				else
					result.notFromGroupProduced = BigDecimal.ZERO;
				
				if (!cr.isNull(cr.getColumnIndex("_articleStageTotalRejectedQuantity")))
				{
					long longNumber = cr.getLong(cr.getColumnIndex("_articleStageTotalRejectedQuantity"));
					result.totalRejected = QuantityUtils.toDecimal(longNumber);
				}
				else
					result.totalRejected = BigDecimal.ZERO;
				
				if (!cr.isNull(cr.getColumnIndex("_articleStageNotFromGroupRejectedQuantity")))
				{
					long longNumber = cr.getLong(cr.getColumnIndex("_articleStageNotFromGroupRejectedQuantity"));
					result.notFromGroupRejected = QuantityUtils.toDecimal(longNumber);
				}
				else
					result.notFromGroupRejected = BigDecimal.ZERO;
				
				// Group stages take their target from the group coverage columns, chosen by
				// coverageLevel. A single stage uses its own target quantity.
				if (fragment.articleStageItem.isGroup())
					result.coverageQuantity = ArticleStageLoader.coverageQuantity(cr, result.coverageLevel);
				else //caso lavorazione
					result.coverageQuantity = fragment.articleStage.stageDetail.targetQuantity;
				
				BigDecimal completeQuantity = null;
				// A prefill is worked out only when the sequence ends with COMPLETE and the
				// controller has not yet been initialized, so reloading does not overwrite what
				// the user typed. Example with coverage 100 and rejected 5: if produced is 80, an
				// editable counter gets 100+5=105 and a non-editable one gets 100-80=20. If
				// produced is 120, an editable counter gets 120+5=125 and a non-editable one gets
				// null.
				if (fragment.endSequenceType == MachineAction.COMPLETE &&
					!fragment.quantityController.initialized)
				{
					//in questo caso si assume che la lavorazione sia finita e si mette in riempimento l'importo rimasto
					//sottraendo i pezzi già prodotti
					
					int comparison = result.totalProduced.compareTo(result.coverageQuantity);
					if (comparison >= 0)
					{
						//La quantità lavorata supera il minimo di copertura.
						if (fragment.quantityController.editable)
						{
							//Si tratta del contapezzi.
							completeQuantity = result.totalProduced.add(result.totalRejected);
						}
						else
							completeQuantity = null;
					}
					else
					{
						if (fragment.quantityController.editable)
							completeQuantity = result.coverageQuantity.add(result.totalRejected);
						else
							completeQuantity = result.coverageQuantity.subtract(result.totalProduced);
					}
				}
				// The controller state is replaced only when the computed quantity passes
				// BigDecimalUtils.isZero; otherwise it is left as it was.
				if (!BigDecimalUtils.isZero(completeQuantity))
					fragment.quantityController.state = new QuantityItem(completeQuantity);
			}
		}
		finally
		{
			if (cr != null)
				cr.close();
		}

		//Causali di scarto
		{
			// Reject causals are read for every stage type, but they become rows below only for a
			// non-group stage.
			result.rejectedCausals = new ArrayList<>();
			int stageNumber = fragment.articleStage.stageNumber;
			// The default locale string is passed as the "locale" parameter, so the provider can
			// return descriptions in the device language.
			String languageCode = Locale.getDefault().toString();
			Uri uri = UriTarget.REJECTED_CAUSALS_FOR_ARTICLE_STAGES.getUri().buildUpon()
				.appendQueryParameter("locale", languageCode).build();
			String[] columns = new String[] {
				"tRejectedCausals.*",
				"tRejectedCausalDescriptions.Description"
			};
			// A causal matches when it is tied to this stage number or to no stage at all, is not
			// hidden, and is flagged for article stages. Results are sorted by description, then
			// by id, so equal names keep a stable order.
			String selection = "(tRejectedCausalsForStages.StageId = " + stageNumber + " OR " +
				"tRejectedCausalsForStages.StageId IS NULL ) AND " +
				"tRejectedCausals.IsHidden = 0 AND " +
				"tRejectedCausals.IsForArticleStage = 1";
			String orderBy = "tRejectedCausalDescriptions.Description, " +
				"tRejectedCausals._id";
			try
			{
				cr = resolver.query(uri, columns, selection, null, orderBy);
				if (cr != null)
				{
					while (cr.moveToNext())
					{
						int rejectedCausalId = cr.getInt(cr.getColumnIndex("_id"));
						String name = cr.getString(cr.getColumnIndex("Description"));
						result.rejectedCausals.add(new RejectedRow(name, rejectedCausalId));
					}
				}
			}
			finally
			{
				if (cr != null)
					cr.close();
			}
		}

		//Cursore attività raggruppate
		if (fragment.articleStageItem.isGroup())
		{
			// There are two forms of the same column list. With a host activity, the query lists
			// the activities attached to that group activity and carries their sync keys. Without
			// a host, it lists the stages set up for this group, with a NULL sync key. In both,
			// the inner join on the remaining-quantities view drops any stage that has no row
			// there.
			result.groupedStages = new ArrayList<>();
			ActualActivityItem groupActualActivity = (ActualActivityItem)fragment.quantityController.host;
			String orderBy = " _ro.ArticleCode, _ro._id, _ar.ArticleCode, _ar._id, _asde.Description, _as._id";
			String languageCode = Locale.getDefault().toString();
			String sql;
			if (fragment.quantityController.host != null)
				sql = "SELECT _aa.SyncKey  AS _actualActivitySyncKey" +
					", _as._id AS _articleStageId" +
					", _as.StageCode AS StageCode" +
					", _gras.QuantityMultiplier AS QuantityMultiplier" +
					", _re.RemainingQuantity AS RemainingQuantity" +
					", _ar.ArticleCode AS _articleCode" +
					", _ar.Quantity AS _articleQuantity" +
					", _ro.ArticleCode AS _productionOrderCode" +
					", _ar._id AS _articleId" +
					", _ro._id AS _productionOrderId" +
					", _armo.ArticleCode AS _modelArticleCode" +
					", _romo.ArticleCode AS _productionOrderModelArticleCode" +
					", COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _unitCode" +
					", _un.IsInteger AS _unitIsInteger" +
					", _asde.Description AS _articleStageDescription" +
					", _pq.TotalProducedQuantity AS TotalProducedQuantity" +
					" FROM tActualActivities _aa" +
					" JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id" +
					" JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
					" JOIN tUnits _un ON _ar.UnitId = _un._id" +
					" JOIN tArticles _ro ON _ar.RootArticleId = _ro._id" +
					" JOIN tArticleStageGroupsForArticleStages _gras ON _aa.ArticleStageId = _gras.ArticleStageId" +
					" JOIN vArticleStageGroupGroupedRemainingQuantities _re" +
					" ON _gras.ArticleStageId = _re.ArticleStageId" +
					" AND _gras.ArticleStageGroupId = _re.ArticleStageGroupId" +
					" LEFT JOIN tArticleStageDescriptions _asde ON _as._id = _asde.ArticleStageId" +
					" AND _asde.Locale = '" + languageCode + "'" +
					" LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '" + languageCode + "'" +
					" LEFT JOIN vArticleStageTotalProducedQuantities _pq ON _as._id = _pq.ArticleStageId" +
					" LEFT JOIN tArticles _armo ON _ar.ModelArticleId = _armo._id" +
					" LEFT JOIN tArticles _romo ON _ro.ModelArticleId = _romo._id" +
					" WHERE _aa.GroupArticleStageActualActivitySyncKey" +
					" = '" + groupActualActivity.syncKey + "' AND _gras.ArticleStageGroupId" +
					" = " + groupActualActivity.articleStageId + " ORDER BY" +
					" " + orderBy;
			else
				sql = "SELECT NULL AS _actualActivitySyncKey" +
					", _as._id AS _articleStageId" +
					", _as.StageCode AS StageCode" +
					", _gras.QuantityMultiplier AS QuantityMultiplier" +
					", _re.RemainingQuantity AS RemainingQuantity" +
					", _ar.ArticleCode AS _articleCode" +
					", _ar.Quantity AS _articleQuantity" +
					", _ro.ArticleCode AS _productionOrderCode" +
					", _ar._id AS _articleId" +
					", _ro._id AS _productionOrderId" +
					", _armo.ArticleCode AS _modelArticleCode" +
					", _romo.ArticleCode AS _productionOrderModelArticleCode" +
					", COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _unitCode" +
					", _un.IsInteger AS _unitIsInteger" +
					", _asde.Description AS _articleStageDescription" +
					", _pq.TotalProducedQuantity AS TotalProducedQuantity" +
					" FROM tArticleStageGroupsForArticleStages _gras" +
					" JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id" +
					" JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
					" JOIN tUnits _un ON _ar.UnitId = _un._id" +
					" JOIN tArticles _ro ON _ar.RootArticleId = _ro._id" +
					" JOIN vArticleStageGroupGroupedRemainingQuantities _re" +
					" ON _gras.ArticleStageId = _re.ArticleStageId" +
					" AND _gras.ArticleStageGroupId = _re.ArticleStageGroupId" +
					" LEFT JOIN tArticleStageDescriptions _asde ON _as._id = _asde.ArticleStageId" +
					" AND _asde.Locale = '" + languageCode + "'" +
					" LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '" + languageCode + "'" +
					" LEFT JOIN vArticleStageTotalProducedQuantities _pq ON _as._id = _pq.ArticleStageId" +
					" LEFT JOIN tArticles _armo ON _ar.ModelArticleId = _armo._id" +
					" LEFT JOIN tArticles _romo ON _ro.ModelArticleId = _romo._id" +
					" WHERE _gras.ArticleStageGroupId" +
					" = " + fragment.articleStage.sequence + " ORDER BY" +
					" " + orderBy;

			try
			{
				// Each cursor row becomes a GroupItem, in the order given by production order,
				// then article, then description, then stage id.
				cr = resolver.query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null);

				if (cr != null)
				{
					while (cr.moveToNext())
					{
						GroupItem rowItem = new GroupItem();
						result.groupedStages.add(rowItem);
						rowItem.actualActivitySyncKey = cr.getString(cr.getColumnIndex("_actualActivitySyncKey"));
						rowItem.articleStageId = cr.getInt(cr.getColumnIndex("_articleStageId"));
						rowItem.description = cr.getString(cr.getColumnIndex("_articleStageDescription"));
						long multiplier = cr.getLong(cr.getColumnIndex("QuantityMultiplier"));
						rowItem.quantityMultiplier = QuantityUtils.toDecimal(multiplier);
						rowItem.articleCode = cr.getString(cr.getColumnIndex("_articleCode"));
						rowItem.productionOrderCode = cr.getString(cr.getColumnIndex("_productionOrderCode"));
						// A row counts as a production order when its article is its own root
						// article, that is, when _articleId equals _productionOrderId.
						rowItem.isProductionOrder = cr.getInt(cr.getColumnIndex("_articleId")) == cr.getInt(cr.getColumnIndex("_productionOrderId"));
						rowItem.modelArticleCode = cr.getString(cr.getColumnIndex("_modelArticleCode"));
						rowItem.productionOrderModelArticleCode = cr.getString(cr.getColumnIndex("_productionOrderModelArticleCode"));
						rowItem.unit = CursorUtils.readUnit(cr, null, "_unitCode", "_unitIsInteger");

						long remainingLongNumber = cr.getLong(cr.getColumnIndex("RemainingQuantity"));
						rowItem.remainingQuantity = QuantityUtils.toDecimal(remainingLongNumber);

						long articleQuantityLongNumber = cr.getLong(cr.getColumnIndex("_articleQuantity"));
						rowItem.articleQuantity = QuantityUtils.toDecimal(articleQuantityLongNumber);

						// A missing produced total, from the LEFT JOIN, is stored as zero rather
						// than null, like the stage totals above.
						if (!cr.isNull(cr.getColumnIndex("TotalProducedQuantity")))
						{
							long longNumber = cr.getLong(cr.getColumnIndex("TotalProducedQuantity"));
							rowItem.totalProducedQuantity = QuantityUtils.toDecimal(longNumber);
						}
						else
							rowItem.totalProducedQuantity = BigDecimal.ZERO;
					}
				}
			}
			finally
			{
				if (cr != null)
					cr.close();
			}
		}

		// The rows are appended in display order, and the index fields record positions within
		// that list. Example for a non-revision, non-group stage with a machine and 3 causals:
		// MACHINE 0, HEADER 1, PRODUCED_QUANTITY 2, PROGRESS 3, HEADER 4, causals 5 to 7, so
		// lastRejectedRowIndex is 7 and warningRowIndex is 8.
		if (fragment.quantityController.source != null)
		{
			GroupedItem machine1 = new GroupedItem(GroupMode.MACHINE);
			result.rows.add(machine1);
		}
		if (!fragment.isRevision)
		{
			// The header text depends on whether the stage is a group and whether the controller
			// is editable.
			int headerStringId = 0;
			if (fragment.articleStageItem.isGroup())
				headerStringId = fragment.quantityController.editable ? R.string.lavorazioni_contapezzi : R.string.lavorazioni;
			else
				headerStringId = fragment.quantityController.editable ? R.string.contapezzi : R.string.scarica_pezzi_dialog_header_scarico;
			GroupedItem headerItem1 = new GroupedItem(GroupMode.HEADER);
			result.rows.add(headerItem1);
			headerItem1.title = fragment.getString(headerStringId);
			GroupedItem producedQuantityItem = new GroupedItem(GroupMode.PRODUCED_QUANTITY);
			result.rows.add(producedQuantityItem);
			GroupedItem progressItem = new GroupedItem(GroupMode.PROGRESS);
			result.rows.add(progressItem);
		}
		// Causal rows are added only for a non-group stage with at least one causal. Their header
		// uses the revision text when the fragment is in revision mode.
		if (!fragment.articleStageItem.isGroup() && !result.rejectedCausals.isEmpty())
		{
			GroupedItem headerItem = new GroupedItem(GroupMode.HEADER);

			headerItem.title = fragment.getString(fragment.isRevision ? R.string.scarica_pezzi_dialog_header_revisioni :
				R.string.scarica_pezzi_dialog_header_scarti);
			result.rows.add(headerItem);

			for (RejectedRow rejectedCausal : result.rejectedCausals)
			{
				GroupedItem rowItem = new GroupedItem(GroupMode.NOT_GROUPED_REJECTED_QUANTITY);
				result.rows.add(rowItem);
				rowItem.rejectedCausal = rejectedCausal;
			}
			result.lastRejectedRowIndex = result.rows.size() - 1;
		}
		if (result.groupedStages.size() > 0)
		{
			GroupedItem fixedHeaderItem = new GroupedItem(GroupMode.HEADER);
			result.rows.add(fixedHeaderItem);
			fixedHeaderItem.title = fragment.getString(R.string.scarica_pezzi_dialog_header_grouped);
			// This is read after the header is added, so it points at the first grouped row and
			// not at the header.
			result.firstGroupedRowIndex = result.rows.size();

			for (GroupItem groupItem : result.groupedStages)
			{
				GroupedItem rowItem = new GroupedItem(GroupMode.GROUPED_ARTICLE_STAGE_COLLAPSED);
				rowItem.groupItem = groupItem;
				result.rows.add(rowItem);
			}
		}
		// The warning row is always last, so its index equals the list size just before it is
		// added.
		result.warningRowIndex = result.rows.size();
		
		//Alla fine, in coda bisogna mettere l'avviso sulla quantità prodotta.
		GroupedItem warningBox = new GroupedItem(GroupMode.PRODUCED_QUANTITY_WARNING);
		result.rows.add(warningBox);

		return null;
	}
	
	/**
	 * Runs on the UI thread, after doInBackground, so this is where the fragment's views and
	 * controller are updated.
	 */
	@Override
	public final void onPostExecute(Void result)
	{
		// The result is published before initialized is set to true, so code that checks
		// initialized finds the extra data already in place.
		fragment.quantityController.extra = this.result;
		fragment.quantityController.initialized = true;
		fragment.pendingFlag = true;
		fragment.adapter.refresh();
		fragment.progressBar.setVisibility(fragment.pendingFlag ? View.GONE : View.VISIBLE);
		// After the refresh, the dialog's state is updated from the controller's validity check on
		// the newly loaded data.
		fragment.recyclerView.setVisibility(fragment.pendingFlag ? View.VISIBLE : View.GONE);
		((ScaricaPezziDialogFragment) fragment.quantityController.listener).updateState(fragment.quantityController.computeValidity());
	}

	/**
	 * The dialog whose controller, stage data and views this task reads and updates on both
	 * threads.
	 */
	public final ScaricaPezziDialogFragment fragment;
	/**
	 * Filled in doInBackground and handed to the controller in onPostExecute.
	 */
	public StageCoverage result;

	public ActivityLoadTask(ScaricaPezziDialogFragment fragment)
	{
		super();
		this.fragment = fragment;
	}
}
