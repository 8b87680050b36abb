/*
 * Builds the row model for a ScaricaPezziDialog on a worker thread and hands it back on the UI
 * thread. doInBackground runs in this order: it finds the stage's latest actual activity if none
 * is set, then reads produced and rejected totals and the target quantity. It may preset the
 * host's progress value, loads the reject causals that apply to the stage, and for group stages
 * loads the member stages. It then lays out typed ListRows. onPostExecute publishes the model into
 * host.coverageState, marks it loaded, shows the list and applies validation. doInBackground also
 * writes coverageState.actualActivityItem, machine and progress directly from the worker thread.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import it.mimedex.iriday.ActualActivityItem;
import unnamed.BigDecimalUtils;
import unnamed.QuantityValue;
import unnamed.ArticleStageModel;
import unnamed.GroupedArticleStage;
import unnamed.ListRow;
import unnamed.RejectedCausal;
import unnamed.ScaricaPezziRowType;
import unnamed.StageState;
import unnamed.EndSequenceType;
import unnamed.ViewInflater;

public final class ArticleStageLoadTask extends AsyncTask<Void, Void, Void> {
	
	public final ScaricaPezziDialog host;
	
	/**
	 * Filled entirely in doInBackground and only attached to the host in onPostExecute, so the
	 * dialog never sees a half-built model.
	 */
	public ArticleStageModel model;

	public ArticleStageLoadTask( ScaricaPezziDialog host ) {
		super();
		this.host = host;
	}

	@Override
	public final Void doInBackground( Void... params ) {
		// Fresh lists let later steps append without null checks; rejectedCausals and
		// groupedStages are replaced again further down.
		this.model = new ArticleStageModel();
		this.model.rows = new ArrayList<ListRow>();
		this.model.rejectedCausals = new ArrayList<RejectedCausal>();
		this.model.groupedStages = new ArrayList<GroupedArticleStage>();
		final ContentResolver cr = MyApplication.appContext.getContentResolver();
		
		// Only group stages use the coverage mode, to choose which group target column becomes
		// remainingQuantity; an unset setting falls back to Settings.defaultDetailLevel.
		this.model.coverageMode = host.state.session.settings.articleStageGroupQuantityCoverage;
		if( this.model.coverageMode == null ) {
			this.model.coverageMode = Settings.defaultDetailLevel;
		}

		// Runs only when no actual activity is chosen yet. The query keeps activities for this
		// stage that are not children of a group activity and returns one row: open activities
		// first (NULL EndTimestamp sorts as 0), then latest end, latest start and highest _id.
		if( this.host.coverageState.actualActivityItem == null ) {
			// With no machine chosen the suffix is empty, so activities on any machine qualify.
			String machineSuffix = this.host.coverageState.machine == null ? "" : " AND MachineId = " + this.host.coverageState.machine.id;
			final String actualActivityQuery = "SELECT SyncKey, MachineId FROM tActualActivities" +
					" WHERE ArticleStageId = " + this.host.articleStage.sequence + " AND GroupArticleStageActualActivitySyncKey IS NULL" +
							machineSuffix +
					" ORDER BY " +
							" CASE WHEN EndTimestamp IS NULL THEN 0 ELSE 1 END," +
							"EndTimestamp DESC, StartTimestamp DESC," +
							" _id DESC " +
					" LIMIT 1";
			Cursor c = null;
			try {
				c = cr.query(
						IridayProvider.UriTarget.RAW_QUERY.getUri(),
						null,
						actualActivityQuery, null, null );
				if( c != null && c.moveToNext() ) {
					String actualActivityKey = c.getString( c.getColumnIndex( "SyncKey" ) );
					this.host.coverageState.actualActivityItem = new ActualActivityItem( actualActivityKey, this.host.articleStage.sequence, this.host.articleStage.type == ArticleStageType.GROUP );
					// When no machine was chosen, the activity's machine is adopted. Its name
					// comes from host.state.machineDetailsByMachine and stays unset when there is
					// no entry for that id.
					if( this.host.coverageState.machine == null && !c.isNull( c.getColumnIndex( "MachineId" ) ) ) {
						this.host.coverageState.machine = new MachineInfo();
						this.host.coverageState.machine.id = c.getInt( c.getColumnIndex( "MachineId" ) );
						final StageState machineState = (StageState) host.state.machineDetailsByMachine.get( this.host.coverageState.machine.id );
						if( machineState != null ) {
							this.host.coverageState.machine.name = machineState.description;
						}
					}
				}
			}
			finally {
				// Closing in finally releases the cursor even if reading a column throws.
				if( c != null ) {
					c.close();
					c = null;
				}
			}
		}

		// Returns one row for the stage. The LEFT JOINs keep the row when a stage has no
		// production, no rejects or no group target, and those NULL columns are turned into zero
		// below.
		final String articleStageQuery =
				"SELECT " +
					" _pq.TotalProducedQuantity AS _articleStageTotalProducedQuantity," +
					" _pq.NotFromGroupProducedQuantity AS _articleStageNotFromGroupProducedQuantity," +
					" _rq.TotalRejectedQuantity AS _articleStageTotalRejectedQuantity," +
					" _rq.NotFromGroupRejectedQuantity AS _articleStageNotFromGroupRejectedQuantity," +
					" _gq.FullCoverageQuantity AS _articleStageGroupFullCoverageQuantity," +
					" _gq.MinimumCoverageQuantity AS _articleStageGroupMinimumCoverageQuantity" +
				" FROM tArticleStages _as" +
					" LEFT JOIN vArticleStageTotalProducedQuantities _pq ON _as._id = _pq.ArticleStageId" +
					" LEFT JOIN vArticleStageTotalRejectedQuantities _rq ON _as._id = _rq.ArticleStageId" +
					" LEFT JOIN vArticleStageGroupTargetQuantities _gq ON _as._id = _gq.ArticleStageGroupId" +
				" WHERE _as._id = " + this.host.articleStage.sequence;
		Cursor c = null;
		try {
			c = cr.query(
					IridayProvider.UriTarget.RAW_QUERY.getUri(),
					null,
					articleStageQuery, null, null );
			// If the stage row is missing, the four totals and remainingQuantity stay null.
			if( c != null && c.moveToNext() ) {
				if( !c.isNull( c.getColumnIndex( "_articleStageTotalProducedQuantity" ) ) ) {
					final long quantity = c.getLong( c.getColumnIndex( "_articleStageTotalProducedQuantity" ) );
					this.model.producedTotal = DbUtils.toDecimal( quantity );
				}
				else {
					this.model.producedTotal = BigDecimal.ZERO;
				}
				
				if( !c.isNull( c.getColumnIndex( "_articleStageNotFromGroupProducedQuantity" ) ) ) {
					final long quantity = c.getLong( c.getColumnIndex( "_articleStageNotFromGroupProducedQuantity" ) );
					this.model.notFromGroupProduced = DbUtils.toDecimal( quantity );
				}
				else {
					this.model.notFromGroupProduced = BigDecimal.ZERO;
				}
				
				if( !c.isNull( c.getColumnIndex( "_articleStageTotalRejectedQuantity" ) ) ) {
					final long quantity = c.getLong( c.getColumnIndex( "_articleStageTotalRejectedQuantity" ) );
					this.model.rejectedTotal = DbUtils.toDecimal( quantity );
				}
				else {
					this.model.rejectedTotal = BigDecimal.ZERO;
				}
				
				if( !c.isNull( c.getColumnIndex( "_articleStageNotFromGroupRejectedQuantity" ) ) ) {
					final long quantity = c.getLong( c.getColumnIndex( "_articleStageNotFromGroupRejectedQuantity" ) );
					this.model.notFromGroupRejected = DbUtils.toDecimal( quantity );
				}
				else {
					this.model.notFromGroupRejected = BigDecimal.ZERO;
				}
				
				// read remaining quantity
				if( this.host.articleStageKey.isGroup() ) {
					// A group reads its target through readCoverageQuantity with the chosen
					// coverage mode; a single stage uses its own planned quantity.
					this.model.remainingQuantity = ArticleStageDataLoader.readCoverageQuantity( c, this.model.coverageMode );
				}
				else {
					this.model.remainingQuantity = this.host.articleStage.stageInfo.quantity;
				}
				
				BigDecimal progress = null;
				// Progress is preset only when completing the sequence and before the first load;
				// onPostExecute sets loaded, so a reload leaves the current progress alone.
				// Example with target 100, produced 60 and rejected 5: cumulative gives 105 and
				// non-cumulative gives 40. With produced 120, cumulative gives 125 and
				// non-cumulative leaves progress null.
				if( this.host.endSequenceType == EndSequenceType.COMPLETE && !this.host.coverageState.loaded ) {
					if( this.model.producedTotal.compareTo( this.model.remainingQuantity) < 0 ) {
						if( this.host.coverageState.cumulative ) {
							progress = this.model.remainingQuantity.add( this.model.rejectedTotal );
						}
						else {
							progress = this.model.remainingQuantity.subtract( this.model.producedTotal );
						}
					}
					else if( this.host.coverageState.cumulative ) {
						progress = this.model.producedTotal.add( this.model.rejectedTotal );
					}
				}
				// Only a non-zero computed progress replaces the host's progress value.
				if( !BigDecimalUtils.isZero( progress ) ) {
					this.host.coverageState.progress = new QuantityValue( progress, false );
				}
			}
		}
		finally {
			if( c != null ) {
				c.close();
				c = null;
			}
		}
		
		final ArrayList<RejectedCausal> rejectedCausalsForAll = new ArrayList<RejectedCausal>();
		
		// The list is attached before it is filled, so causals appended below are already visible
		// through model.rejectedCausals.
		this.model.rejectedCausals = rejectedCausalsForAll;

		// Causals are filtered by the stage index, unlike the queries above, which use the stage
		// sequence as the article stage id.
		final int stageId = this.host.articleStage.index;
		final String rejectedCausalsLanguageCode = Locale.getDefault().toString();
		// The default locale (Locale.toString form, e.g. it_IT) goes to the provider as a query
		// parameter for choosing description texts.
		Uri rejectedCausalUri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.REJECTED_CAUSALS_FOR_ARTICLE_STAGES.getUri(),
				"locale", rejectedCausalsLanguageCode );
		final String[] rejectedCausalProjection = new String[] {
				"tRejectedCausals.*",
				"tRejectedCausalDescriptions.Description"
		};
		// Keeps causals linked to this stage or to no stage at all, skipping hidden ones and those
		// not flagged for article stages. The results are ordered by description, then id.
		final String rejectedCausalsStageSelection = ViewInflater.concat(
				"(tRejectedCausalsForStages.StageId = ", stageId, " OR tRejectedCausalsForStages.StageId IS NULL ) AND tRejectedCausals.IsHidden = 0 AND tRejectedCausals.IsForArticleStage = 1" );
		try {
			c = cr.query(
					rejectedCausalUri,
					rejectedCausalProjection,
					rejectedCausalsStageSelection,
					null, "tRejectedCausalDescriptions.Description, tRejectedCausals._id" );
			if( c != null ) {
				while( c.moveToNext() ) {
					final int id = c.getInt( c.getColumnIndex( "_id" ) );
					String description = c.getString( c.getColumnIndex( "Description" ) );
					RejectedCausal rejectedCausal = new RejectedCausal();
					rejectedCausal.id = id;
					// A causal without a description shows its id instead; causal 7 is labelled
					// "7".
					if( TextUtils.isEmpty( description ) ) {
						description = Integer.toString( id );
					}
					rejectedCausal.text = description;
					rejectedCausalsForAll.add( rejectedCausal );
				}
			}
		}
		finally {
			if( c != null ) {
				c.close();
				c = null;
			}
		}
		
		if( this.host.articleStageKey.isGroup() ) {
			final ArticleStageModel articleStageGroupModel = this.model;
			articleStageGroupModel.groupedStages = new ArrayList<GroupedArticleStage>();
			final String languageCode = Locale.getDefault().toString();
			String articleStageGroupQuery;
			// When an actual activity exists, the query lists the child activities whose
			// GroupArticleStageActualActivitySyncKey points to it, each with its own sync key, and
			// filters the group by the item's articleStageId. Otherwise it lists the group's
			// member stages directly with a NULL sync key. Both queries order by order code,
			// article code and stage description, with ids as tie-breakers.
			if( this.host.coverageState.actualActivityItem != null ) {
				articleStageGroupQuery = ViewInflater.concat(
						new StringBuilder(
								"SELECT _aa.SyncKey  AS _actualActivitySyncKey," +
								" _as._id AS _articleStageId," +
								" _as.StageCode AS StageCode," +
								" _gras.QuantityMultiplier AS QuantityMultiplier," +
								" _re.RemainingQuantity AS RemainingQuantity," +
								" _ar.ArticleCode AS _articleCode," +
								" _ar.Quantity AS _articleQuantity," +
								" _ro.ArticleCode AS _productionOrderCode," +
								" _ar._id AS _articleId," +
								" _ro._id AS _productionOrderId," +
								" _armo.ArticleCode AS _modelArticleCode," +
								" _romo.ArticleCode AS _productionOrderModelArticleCode," +
								" COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _unitCode," +
								" _un.IsInteger AS _unitIsInteger," +
								" _asde.Description AS _articleStageDescription," +
								" _pq.TotalProducedQuantity AS TotalProducedQuantity" +
								" FROM tActualActivities _aa" +
								" JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id" +
								" JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
								" JOIN tUnits _un ON _ar.UnitId = _un._id" +
								" JOIN tArticles _ro ON _ar.RootArticleId = _ro._id" +
								" JOIN tArticleStageGroupsForArticleStages _gras ON _aa.ArticleStageId = _gras.ArticleStageId" +
								" JOIN vArticleStageGroupGroupedRemainingQuantities _re ON _gras.ArticleStageId = _re.ArticleStageId AND _gras.ArticleStageGroupId = _re.ArticleStageGroupId" +
								" LEFT JOIN tArticleStageDescriptions _asde ON _as._id = _asde.ArticleStageId AND _asde.Locale = '" )
								.append( languageCode )
								.append( "' LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '" )
								.append( languageCode )
								.append( "' LEFT JOIN vArticleStageTotalProducedQuantities _pq ON _as._id = _pq.ArticleStageId" +
								" LEFT JOIN tArticles _armo ON _ar.ModelArticleId = _armo._id" +
								" LEFT JOIN tArticles _romo ON _ro.ModelArticleId = _romo._id" +
								" WHERE _aa.GroupArticleStageActualActivitySyncKey = '" )
								.append( this.host.coverageState.actualActivityItem.syncKey )
								.append( "' AND _gras.ArticleStageGroupId = " ),
								this.host.coverageState.actualActivityItem.articleStageId,
								" ORDER BY " +
									" _ro.ArticleCode, _ro._id," +
									" _ar.ArticleCode, _ar._id," +
									" _asde.Description, _as._id" );
			}
			else {
				articleStageGroupQuery = ViewInflater.concat(
					new StringBuilder(
							"SELECT NULL AS _actualActivitySyncKey," +
							" _as._id AS _articleStageId," +
							" _as.StageCode AS StageCode," +
							" _gras.QuantityMultiplier AS QuantityMultiplier," +
							" _re.RemainingQuantity AS RemainingQuantity," +
							" _ar.ArticleCode AS _articleCode," +
							" _ar.Quantity AS _articleQuantity," +
							" _ro.ArticleCode AS _productionOrderCode," +
							" _ar._id AS _articleId," +
							" _ro._id AS _productionOrderId," +
							" _armo.ArticleCode AS _modelArticleCode," +
							" _romo.ArticleCode AS _productionOrderModelArticleCode," +
							" COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _unitCode," +
							" _un.IsInteger AS _unitIsInteger," +
							" _asde.Description AS _articleStageDescription," +
							" _pq.TotalProducedQuantity AS TotalProducedQuantity" +
							" FROM tArticleStageGroupsForArticleStages _gras" +
							" JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id" +
							" JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
							" JOIN tUnits _un ON _ar.UnitId = _un._id" +
							" JOIN tArticles _ro ON _ar.RootArticleId = _ro._id" +
							" JOIN vArticleStageGroupGroupedRemainingQuantities _re ON _gras.ArticleStageId = _re.ArticleStageId AND _gras.ArticleStageGroupId = _re.ArticleStageGroupId" +
							" LEFT JOIN tArticleStageDescriptions _asde ON _as._id = _asde.ArticleStageId AND _asde.Locale = '" )
							.append( languageCode )
							.append( "' LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '" )
							.append( languageCode )
							.append( "' LEFT JOIN vArticleStageTotalProducedQuantities _pq ON _as._id = _pq.ArticleStageId" +
							" LEFT JOIN tArticles _armo ON _ar.ModelArticleId = _armo._id" +
							" LEFT JOIN tArticles _romo ON _ro.ModelArticleId = _romo._id" +
							" WHERE _gras.ArticleStageGroupId = " ),
							this.host.articleStage.sequence,
							" ORDER BY " +
									" _ro.ArticleCode, _ro._id," +
									" _ar.ArticleCode, _ar._id," +
									" _asde.Description, _as._id" );
			}
			try {
				c = cr.query(
						IridayProvider.UriTarget.RAW_QUERY.getUri(),
						null,
						articleStageGroupQuery, null, null );
				if( c != null ) {
					while( c.moveToNext() ) {
						GroupedArticleStage groupedArticleStage = new GroupedArticleStage();
						groupedArticleStage.selected = false;
						articleStageGroupModel.groupedStages.add( groupedArticleStage );
						groupedArticleStage.syncKey = c.getString( c.getColumnIndex( "_actualActivitySyncKey" ) );
						groupedArticleStage.stageId = c.getInt( c.getColumnIndex( "_articleStageId" ) );
						groupedArticleStage.description = c.getString( c.getColumnIndex( "_articleStageDescription" ) );
						groupedArticleStage.quantityMultiplier = DbUtils.toDecimal( c.getLong( c.getColumnIndex( "QuantityMultiplier" ) ) );
						groupedArticleStage.articleCode = c.getString( c.getColumnIndex( "_articleCode" ) );
						groupedArticleStage.productionOrderCode = c.getString( c.getColumnIndex( "_productionOrderCode" ) );
						// True when the article is itself the root article of its production
						// order.
						groupedArticleStage.sameArticleAndOrder = c.getInt( c.getColumnIndex( "_articleId" ) ) == c.getInt( c.getColumnIndex( "_productionOrderId" ) );
						groupedArticleStage.modelArticleCode = c.getString( c.getColumnIndex( "_modelArticleCode" ) );
						groupedArticleStage.productionOrderModelArticleCode = c.getString( c.getColumnIndex( "_productionOrderModelArticleCode" ) );
						// The unit label is built from the translated unit code (company
						// translation, then generic translation, then the raw code) and the
						// integer flag.
						groupedArticleStage.unitLabel = CursorRecord.fromCursor( c, null, "_unitCode", "_unitIsInteger" );
						groupedArticleStage.remaining = DbUtils.toDecimal( c.getLong( c.getColumnIndex( "RemainingQuantity" ) ) );
						groupedArticleStage.articleQuantity = DbUtils.toDecimal( c.getLong( c.getColumnIndex( "_articleQuantity" ) ) );
						// A member stage with no production yet gets zero rather than null.
						if( !c.isNull( c.getColumnIndex( "TotalProducedQuantity" ) ) ) {
							final long total = c.getLong( c.getColumnIndex( "TotalProducedQuantity" ) );
							groupedArticleStage.totalProduced = DbUtils.toDecimal( total );
						}
						else {
							groupedArticleStage.totalProduced = BigDecimal.ZERO;
						}
					}
				}
			}
			finally {
				if( c != null ) {
					c.close();
					c = null;
				}
			}
		}

		// Row layout, top to bottom: an optional machine row, then the production rows, then
		// reject causal rows, then grouped stage rows, then a trailing warning row.
		if( this.host.coverageState.machine != null ) {
			this.model.rows.add( new ListRow( ScaricaPezziRowType.MACHINE ) );
		}

		// Revision mode skips the production header, quantity and progress rows.
		if( !this.host.isRevision ) {
			int headerTitleResId;
			if( this.host.articleStageKey.isGroup() ) {
				// The header title depends on two flags: group or single stage, and cumulative or
				// not.
				headerTitleResId = this.host.coverageState.cumulative ? R.string.lavorazioni_contapezzi : R.string.lavorazioni;
			}
			else {
				headerTitleResId = this.host.coverageState.cumulative ? R.string.contapezzi : R.string.scarica_pezzi_dialog_header_scarico;
			}
			ListRow row = new ListRow( ScaricaPezziRowType.HEADER );
			this.model.rows.add( row );
			row.label = this.host.getString( headerTitleResId );

			this.model.rows.add( new ListRow( ScaricaPezziRowType.PRODUCED_QUANTITY ) );
			this.model.rows.add( new ListRow( ScaricaPezziRowType.PROGRESS ) );
		}
		
		// Reject rows appear only for single stages with at least one causal. Example: machine,
		// header, produced and progress at 0 to 3, reject header at 4 and three causals at 5 to 7
		// give lastRowIndex 7.
		if( !this.host.articleStageKey.isGroup() && !this.model.rejectedCausals.isEmpty() ) {
			ListRow row = new ListRow( ScaricaPezziRowType.HEADER );
			this.model.rows.add( row );
			row.label = this.host.getString( this.host.isRevision ? R.string.scarica_pezzi_dialog_header_revisioni : R.string.scarica_pezzi_dialog_header_scarti );
			
			for( RejectedCausal rejectedCausal : this.model.rejectedCausals ) {
				ListRow rejectedQuantityRow = new ListRow( ScaricaPezziRowType.NOT_GROUPED_REJECTED_QUANTITY );
				this.model.rows.add( rejectedQuantityRow );
				rejectedQuantityRow.causal = rejectedCausal;
			}
			this.model.lastRowIndex = this.model.rows.size() - 1;
		}
		
		if( this.model.groupedStages.size() > 0 ) {
			ListRow row = new ListRow( ScaricaPezziRowType.HEADER );
			this.model.rows.add( row );
			row.label = this.host.getString( R.string.scarica_pezzi_dialog_header_grouped );

			// groupedStartIndex points at the first grouped row, right after its header.
			this.model.groupedStartIndex = this.model.rows.size();

			for( GroupedArticleStage groupedArticleStage : this.model.groupedStages ) {
				final ListRow groupedRow = new ListRow( ScaricaPezziRowType.GROUPED_ARTICLE_STAGE_COLLAPSED );
				groupedRow.groupedStage = groupedArticleStage;
				this.model.rows.add( groupedRow );
			}
		}
		// rowCount is taken before the warning row is appended, so with 8 rows rowCount is 8 while
		// rows holds 9.
		this.model.rowCount = this.model.rows.size();
		
		this.model.rows.add( new ListRow( ScaricaPezziRowType.PRODUCED_QUANTITY_WARNING) );

		return null;
	}

	@Override
	public final void onPostExecute( Void result ) {
		// Runs on the UI thread once doInBackground has returned.
		this.host.coverageState.model = this.model;
		this.host.coverageState.loaded = true;
		this.host.busy = true;
		this.host.adapter.d();
		// With busy set to true just above, the progress bar is hidden and the list is shown.
		this.host.progressBar.setVisibility( this.host.busy ? View.GONE : View.VISIBLE );
		this.host.recyclerView.setVisibility( !this.host.busy ? View.GONE : View.VISIBLE );
		( (ScaricaPezziDialog) this.host.coverageState.dialog ).applyValidation( this.host.coverageState.validate() );
	}
}
