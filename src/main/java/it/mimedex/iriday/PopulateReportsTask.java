/*
 * Loads the current user's actual activities started in the window [fromTimestamp, toTimestamp) on
 * a background thread and hands them to the shared LavoriState on the UI thread. doInBackground
 * builds its own Session, loads user, roles and settings, then calls loadActivities while holding
 * activityState.reportsLock. loadActivities folds the joined rows from the reports provider into
 * one SupervisionState per sync key, and lets rows share machine, stage, article, production
 * order, order and customer objects. onPostExecute copies the session back and rebuilds the
 * reports list, with any pending report first. It also merges unsaved edits into the current
 * deferred activity, adjusts the total duration and asks the activity to redraw. activityRows,
 * activitiesBySyncKey and totalDurationMillis are written in the background and read in
 * onPostExecute.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

import unnamed.ArrayUtil;
import unnamed.BitmapLoader;
import unnamed.GroupKey;
import unnamed.ReportArticle;
import unnamed.ReportCustomer;
import unnamed.ReportMachine;
import unnamed.ReportOrder;
import unnamed.ReportProductionOrder;
import unnamed.ReportStage;
import unnamed.StageRowType;
import unnamed.SupervisionState;
import unnamed.ViewInflater;

//Task asincrono che popola l'elenco degli ActualActivity dell'utente, cercandoli nel database in base all'intervallo di avvio
public final class PopulateReportsTask extends AsyncTask<Void, Void, Void>
{
	public final LavoriActivity.LavoriState activityState;
	public final long fromTimestamp;
	public final long toTimestamp;
	public final int userId;
	/**
	 * Milliseconds summed by loadActivities over finished activities, then corrected in
	 * onPostExecute for the pending or deferred report before it is stored in the state.
	 */
	public volatile long totalDurationMillis;
	/**
	 * Session built in doInBackground; onPostExecute copies it into activityState.session, so it
	 * must be set before that runs.
	 */
	public volatile Session reportsLoader;
	/**
	 * One entry per distinct sync key, in the order the cursor returns them (newest created
	 * first).
	 */
	public volatile ArrayList<SupervisionState> activityRows;
	/**
	 * Holds the same objects as activityRows, keyed by sync key; it tells repeated joined rows
	 * apart from new activities and later becomes the state's reportsBySyncKey.
	 */
	public volatile HashMap<String, SupervisionState> activitiesBySyncKey;

	public PopulateReportsTask(
		LavoriActivity.LavoriState lavoriActivityState,
		final long fromTimestamp,
		final long toTimestamp
	)
	{
		super();
		activityRows = new ArrayList<SupervisionState>();
		activitiesBySyncKey = new HashMap<String, SupervisionState>();
		totalDurationMillis = 0;

		activityState = lavoriActivityState;
		this.fromTimestamp = fromTimestamp;
		this.toTimestamp = toTimestamp;
		// The user id is read once here, so the query and the new Session use the user who was
		// current when the task was created.
		userId = activityState.session.getUserId();
	}

	/**
	 * The query can return several rows for one activity, one for each joined order or
	 * produced-quantity record. The first row for a sync key builds the SupervisionState and its
	 * stage, article and production order. Later rows only link extra orders. The caches declared
	 * below last for this one call only.
	 */
	public final void loadActivities()
	{
		final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();

		// Giesse mode adds only the order group code; other modes add stage-group and
		// produced-quantity columns. The reads further down of _articleStageGroupId,
		// _producedQuantity and _producedQuantitySyncKey are therefore all guarded by
		// !isGiesseMode.
		final String reportsColumns[] = ArrayUtil.concat(
				new String[]{
						"tActualActivities._id AS _actualActivityId",
						"tActualActivities.SyncKey AS _actualActivitySyncKey",
						"tActualActivities.IsDeferred AS _IsDeferred",
						"tActualActivities.IsSupervised AS _IsSupervised",
						"tActualActivities.CustomId AS _CustomId",
						"tActualActivities.MachineId AS _machineId",
						"tActualActivities.StartTimestamp AS _StartTimestamp",
						"tActualActivities.EndTimestamp AS _EndTimestamp",
						"tActualActivities.ArticleStageId AS _articleStageId",
						"tActualActivities.Notes AS _actualActivityNote",
						"tActualActivities.IsDeferredCompletionRequest AS _isDeferredCompletionRequest",
						"tArticleStages.StageCode AS _articleStageCode",
						"tArticleStages.MachineScopeId AS _machineScope",
						"tArticleStages.MultiplyPerQuantity AS _multiplyPerQuantity",
						"tArticleStages.IsWithDeferredQuantity AS _isArticleStageWithDeferredQuantity",
						"tArticleStages.ExpertiseAreaId AS _articleStageExpertiseAreaId",
						"tArticleStages.DisableActualActivityCustomId AS _disableActualActivityCustomId",
						"tArticleStageDescriptions.Description AS _articleStageDescription",
						"tArticles._id AS _articleId",
						"tArticles.ArticleCode AS _articleCode",
						"tArticles.Quantity AS _articleQuantity",
						"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
						"tUnits.IsInteger AS _unitIsInteger",
						"aArticleModels.ArticleCode AS _baseArticleCode",
						"aProductionOrders._id AS _productionOrderId",
						"aProductionOrders.ArticleCode AS _productionOrderCode",
						"vMachinesWrap.Code AS _machineCode",
						"tMachineDescriptions.Description AS _machineDescription",
						"tMachineTypes.IsAutomatic AS _machineIsAutomatic",
						"tImages.Path AS _path",
						"tOrders._id AS _orderId",
						"tOrders.Code AS _orderCode",
						"tContacts._id AS _contactId",
						"tContacts.Name AS _contactName"
				},
				activityState.session.isGiesseMode
						?
						new String[]{
								"tOrderGroups.Code AS orderGroupCode"
						}
						:
						new String[]{
								"tArticleStageGroups._id AS _articleStageGroupId",
								"tArticleStageGroups.Code AS _articleStageGroupCode",
								"tArticleStageProducedQuantities.Quantity AS _producedQuantity",
								"tArticleStageProducedQuantities.SyncKey AS _producedQuantitySyncKey"
						}
		);

		// Keeps rows started by this user whose SyncState is not 3, in a half-open range: an
		// activity starting exactly at toTimestamp is left out. The numbers are concatenated
		// straight into the SQL text.
		final String reportsWhereClause =
				"tActualActivities.StartUserId = " + userId
						+ " AND "
						+ "tActualActivities.SyncState != 3"
						+ " AND "
						+ "tActualActivities.StartTimestamp >= " + fromTimestamp
						+ " AND "
						+ "tActualActivities.StartTimestamp < " + toTimestamp;

		// Outside Giesse mode, activities that carry a GroupArticleStageActualActivitySyncKey are
		// excluded.
		final String reportsWhereClauseFromRole = !activityState.session.isGiesseMode ?

				reportsWhereClause + " AND "
						+ "tActualActivities.GroupArticleStageActualActivitySyncKey IS NULL"

				:

				reportsWhereClause;

		// Locale.toString gives a form such as "it_IT"; it is passed as the "locale" query
		// parameter of whichever URI is chosen below.
		final String userLanguage = Locale.getDefault().toString();

		final Uri uri;

		if (activityState.session.isGiesseMode) {
			uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.GIESSE_REPORTS.getUri(), "locale", userLanguage);
		} else {
			uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.REPORTS.getUri(), "locale", userLanguage);
		}

		Cursor cursor = null;
		try {

			// Newest-created first, so activityRows and the list shown later keep that order.
			cursor = contentResolver.query(
					uri,
					reportsColumns,
					reportsWhereClauseFromRole,
					null,
					"tActualActivities.CreatedTimestamp DESC"
			);

			if (cursor != null) {
				final SparseArray<ReportMachine> machinesById = new SparseArray<ReportMachine>();
				final SparseArray<ReportArticle> articlesById = new SparseArray<ReportArticle>();
				final SparseArray<ReportProductionOrder> ordiniById = new SparseArray<ReportProductionOrder>();
				final SparseArray<ReportOrder> orderLabelsById = new SparseArray<ReportOrder>();
				final SparseArray<ReportCustomer> clientiById = new SparseArray<ReportCustomer>();
				final SparseArray<ReportStage> stagesById = new SparseArray<ReportStage>();
				// Activity ids already reported for having several produced-quantity rows, so each
				// inconsistency is logged only once.
				final HashSet<Integer> haveMultiDeferreds = new HashSet<Integer>();

				while (cursor.moveToNext()) {
					final String actualActivitySyncKey = cursor.getString(cursor.getColumnIndex("_actualActivitySyncKey"));
					// A hit means this row is an extra joined row of an activity already built; a
					// miss builds a new entry and registers it in both collections.
					SupervisionState attivitaEseguite = activitiesBySyncKey.get(actualActivitySyncKey);
					if (attivitaEseguite == null) {

						attivitaEseguite = new SupervisionState();
						activityRows.add(attivitaEseguite);
						activitiesBySyncKey.put(actualActivitySyncKey, attivitaEseguite);

						// Always false here; onPostExecute sets it on the one activity matching
						// the state's deferredSyncKey.
						attivitaEseguite.isCurrentDeferred = false;

						attivitaEseguite.syncKey = actualActivitySyncKey;
						attivitaEseguite.isDeferred = (cursor.getInt(cursor.getColumnIndex("_IsDeferred")) == 1);
						attivitaEseguite.isSupervised = (cursor.getInt(cursor.getColumnIndex("_IsSupervised")) == 1);
						attivitaEseguite.customId = cursor.getString(cursor.getColumnIndex("_CustomId"));
						attivitaEseguite.startTimestamp = cursor.getLong(cursor.getColumnIndex("_StartTimestamp"));
						// endTimestamp is assigned only when the column is not NULL; the duration
						// sum below and onPostExecute both test it for null.
						if (!cursor.isNull(cursor.getColumnIndex("_EndTimestamp"))) {
							attivitaEseguite.endTimestamp = cursor.getLong(cursor.getColumnIndex("_EndTimestamp"));
						}

						attivitaEseguite.notes = cursor.getString(cursor.getColumnIndex("_actualActivityNote"));
						// A NULL note becomes "", so later code never has to null-check notes
						// loaded from the DB.
						if (attivitaEseguite.notes == null) {
							attivitaEseguite.notes = "";
						}

						// A NULL flag counts as false, the same as 0.
						attivitaEseguite.isDeferredCompletionRequest = !cursor.isNull(cursor.getColumnIndex("_isDeferredCompletionRequest"))
								&& cursor.getInt(cursor.getColumnIndex("_isDeferredCompletionRequest")) == 1;

						// The machine is optional and cached by id. IsAutomatic 0 gives
						// machineIsManual true, and any other value gives false.
						if (!cursor.isNull(cursor.getColumnIndex("_machineId"))) {
							final int machineId = cursor.getInt(cursor.getColumnIndex("_machineId"));
							attivitaEseguite.machine = machinesById.get(machineId);
							if (attivitaEseguite.machine == null) {
								final String machineCode = cursor.getString(cursor.getColumnIndex("_machineCode"));
								final String machineDescription = cursor.getString(cursor.getColumnIndex("_machineDescription"));
								final boolean machineIsManual = cursor.getInt(cursor.getColumnIndex("_machineIsAutomatic")) == 0;
								attivitaEseguite.machine = new ReportMachine(
										machineCode,
										machineId,
										machineIsManual
								);
								machinesById.put(machineId, attivitaEseguite.machine);
							}
						}

						final int articleStageId = cursor.getInt(cursor.getColumnIndex("_articleStageId"));
						// The stage is cached by articleStageId, so its fields come from the first
						// row seen for that stage, and activities on the same stage share one
						// object.
						attivitaEseguite.stage = stagesById.get(articleStageId);
						if (attivitaEseguite.stage == null) {
							ReportStage attivitaEseguiteStage = new ReportStage();
							stagesById.put(articleStageId, attivitaEseguiteStage);
							attivitaEseguite.stage = attivitaEseguiteStage;
							attivitaEseguiteStage.id = articleStageId;

							// A stage is a group only outside Giesse mode and only when a stage
							// group id is present. The GroupKey pairs that type (GROUP or NORMAL)
							// with the stage id.
							if (!activityState.session.isGiesseMode && !cursor.isNull(cursor.getColumnIndex("_articleStageGroupId"))) {
								attivitaEseguiteStage.isGroup = true;
								attivitaEseguiteStage.key = new GroupKey(StageRowType.GROUP, articleStageId);
								attivitaEseguiteStage.groupCode = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
							} else {
								attivitaEseguiteStage.key = new GroupKey(StageRowType.NORMAL, articleStageId);
							}

							attivitaEseguiteStage.code = cursor.getString(cursor.getColumnIndex("_articleStageCode"));
							attivitaEseguiteStage.description = cursor.getString(cursor.getColumnIndex("_articleStageDescription"));

							attivitaEseguiteStage.multiplyPerQuantity = cursor.getInt(cursor.getColumnIndex("_multiplyPerQuantity")) == 1;

							// Forced to false in Giesse mode; elsewhere a NULL column leaves the
							// field untouched.
							if (activityState.session.isGiesseMode) {
								attivitaEseguiteStage.isWithDeferredQuantity = false;
							} else if (!cursor.isNull(cursor.getColumnIndex("_isArticleStageWithDeferredQuantity"))) {
								attivitaEseguiteStage.isWithDeferredQuantity = cursor.getInt(cursor.getColumnIndex("_isArticleStageWithDeferredQuantity")) == 1;
							}

							attivitaEseguiteStage.hasMachineScope = !cursor.isNull(cursor.getColumnIndex("_machineScope"));
							if (attivitaEseguiteStage.hasMachineScope) {
								attivitaEseguiteStage.machineScopeId = cursor.getInt(cursor.getColumnIndex("_machineScope"));
							}

							if (!cursor.isNull(cursor.getColumnIndex("_articleStageExpertiseAreaId"))) {
								attivitaEseguiteStage.expertiseAreaId = cursor.getInt(cursor.getColumnIndex("_articleStageExpertiseAreaId"));
							}

							attivitaEseguiteStage.disableCustomId = cursor.getInt(cursor.getColumnIndex("_disableActualActivityCustomId")) == 1;

							// Only non-group stages get an article, so group stages keep article
							// null. The order linking at the end of the loop relies on that null.
							if (!attivitaEseguiteStage.isGroup) {
								final int articleId = cursor.getInt(cursor.getColumnIndex("_articleId"));
								attivitaEseguiteStage.article = articlesById.get(articleId);
								if (attivitaEseguiteStage.article == null) {
									ReportArticle attivitaEseguiteStageArticolo = new ReportArticle();
									articlesById.put(articleId, attivitaEseguiteStageArticolo);
									attivitaEseguiteStage.article = attivitaEseguiteStageArticolo;
									attivitaEseguiteStageArticolo.id = articleId;
									final String articleCode = cursor.getString(cursor.getColumnIndex("_articleCode"));
									final String baseArticleCode = cursor.getString(cursor.getColumnIndex("_baseArticleCode"));
									final int productionOrderId = cursor.getInt(cursor.getColumnIndex("_productionOrderId"));
									// Examples of the code choice: in Giesse mode the code is the
									// article code. When the article id equals the production
									// order id, it is the base article code. Otherwise article
									// "A100" with base "A1" gives "A100 (A1)", and a base that is
									// null or equal to "A100" gives plain "A100".
									if (activityState.session.isGiesseMode) {
										attivitaEseguiteStageArticolo.code = articleCode;
									} else if (articleId == productionOrderId) {
										attivitaEseguiteStageArticolo.code = baseArticleCode;
									} else {
										attivitaEseguiteStageArticolo.code = articleCode;
										if (baseArticleCode != null && !baseArticleCode.equals(articleCode)) {
											attivitaEseguiteStageArticolo.code += " (" + baseArticleCode + ")";
										}
									}
									attivitaEseguiteStageArticolo.unit = CursorRecord.fromCursor(cursor, null, "_unitCode", "_unitIsInteger");
									// The stored long goes through DbUtils.toDecimal; a NULL
									// quantity becomes BigDecimal.ZERO.
									if (!cursor.isNull(cursor.getColumnIndex("_articleQuantity"))) {
										final long articleQuantityDb = cursor.getLong(cursor.getColumnIndex("_articleQuantity"));
										attivitaEseguiteStage.article.quantity = DbUtils.toDecimal(articleQuantityDb);
									} else {
										attivitaEseguiteStage.article.quantity = BigDecimal.ZERO;
									}
									final String articlePath = cursor.getString(cursor.getColumnIndex("_path"));
									// The image is loaded only when a path exists, at the card's
									// dimension resources for width and height.
									if (articlePath != null) {
										attivitaEseguiteStageArticolo.image = BitmapLoader.load(
												articlePath,
												R.dimen.lavori_cardview_article_image_width,
												R.dimen.lavori_cardview_article_image_height
										);
									}
									// The production order is cached by id. In Giesse mode its
									// code is "<orderGroupCode> (<orderCode>)"; otherwise it is
									// the production order's own code.
									attivitaEseguiteStageArticolo.productionOrder = ordiniById.get(productionOrderId);
									if (attivitaEseguiteStageArticolo.productionOrder == null) {
										attivitaEseguiteStageArticolo.productionOrder = new ReportProductionOrder();
										ordiniById.put(productionOrderId, attivitaEseguiteStageArticolo.productionOrder);
										if (activityState.session.isGiesseMode) {
											attivitaEseguiteStageArticolo.productionOrder.code =
													cursor.getString(cursor.getColumnIndex("orderGroupCode"))
															+ " (" + cursor.getString(cursor.getColumnIndex("_orderCode")) + ")";
										} else {
											attivitaEseguiteStageArticolo.productionOrder.code = cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
										}
									}
								}
							}
						}
						// The produced quantity and its sync key come only from non-Giesse rows.
						// Otherwise the quantity is zero and producedQuantitySyncKey is not
						// assigned.
						if (!activityState.session.isGiesseMode && !cursor.isNull(cursor.getColumnIndex("_producedQuantity"))) {
							attivitaEseguite.producedQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_producedQuantity")));
							attivitaEseguite.producedQuantitySyncKey = cursor.getString(cursor.getColumnIndex("_producedQuantitySyncKey"));
						} else {
							attivitaEseguite.producedQuantity = BigDecimal.ZERO;
						}

						// Contribuisci al totale il tempo impiegato in questa attività
						if (attivitaEseguite.endTimestamp != null && (attivitaEseguite.endTimestamp > attivitaEseguite.startTimestamp)
								&& (!attivitaEseguite.stage.hasMachineScope || attivitaEseguite.isSupervised)) {
							// Only when end is after start, and, for machine-scoped stages, only
							// when supervised. Example: start 1000 and end 4600 add 3600 ms; an
							// end equal to start adds nothing.
							totalDurationMillis += attivitaEseguite.endTimestamp - attivitaEseguite.startTimestamp;
						}

						attivitaEseguite.assignColorId();

					} else {
						// Extra row for a known activity. A produced-quantity sync key that
						// differs from the first one means the activity has several quantity
						// records. That is logged once, and continue skips the row, so its order
						// is not linked. Rows with the same or a null key go on to the order
						// linking below.
						final String producedQuantitySyncKey = activityState.session.isGiesseMode ? null : cursor.getString(cursor.getColumnIndex("_producedQuantitySyncKey"));
						if (producedQuantitySyncKey != null && !producedQuantitySyncKey.equals(attivitaEseguite.producedQuantitySyncKey)) {
							int actualActivityId = cursor.getInt(cursor.getColumnIndex("_actualActivityId"));
							if (!haveMultiDeferreds.contains(actualActivityId)) {
								haveMultiDeferreds.add(actualActivityId);
								String errorDescription = "ArticleStageProducedQuantities molteplici per deferred actualActivity - syncKey : " + actualActivitySyncKey;
								ErrorLogger.logError("Dati incoerenti", errorDescription, "it.mimedex.iriday.LavoriActivity.LavoriHeadless.PopolaReportsTask", "popolaReports");

							}
							continue;
						}
					}

					// Orders are cached by id. A NULL contact maps to customer id -1, which is
					// named with the internal-order string resource; every internal order shares
					// that one customer object.
					final int orderId = cursor.getInt(cursor.getColumnIndex("_orderId"));
					ReportOrder orderLabel = orderLabelsById.get(orderId);
					if (orderLabel == null) {
						orderLabel = new ReportOrder();
						orderLabelsById.put(orderId, orderLabel);
						orderLabel.id = orderId;
						final String orderCode = cursor.getString(cursor.getColumnIndex("_orderCode"));
						int contactId = -1;
						if (!cursor.isNull(cursor.getColumnIndex("_contactId"))) {
							contactId = cursor.getInt(cursor.getColumnIndex("_contactId"));
						}
						orderLabel.customer = clientiById.get(contactId);
						if (orderLabel.customer == null) {
							orderLabel.customer = new ReportCustomer();
							clientiById.put(contactId, orderLabel.customer);
							orderLabel.customer.id = contactId;
							if (contactId == -1) {
								orderLabel.customer.name = activityState.getString(R.string.lavori_cardview_ordine_interno);
							} else {
								orderLabel.customer.name = cursor.getString(cursor.getColumnIndex("_contactName"));
							}
						}
					}
					// orderIds keeps each order from being added twice to a production order, even
					// though several activities and rows point at it. Group stages have no article
					// and are skipped.
					if (attivitaEseguite.stage.article != null && !attivitaEseguite.stage.article.productionOrder.orderIds.contains(orderId)) {
						attivitaEseguite.stage.article.productionOrder.orderIds.add(orderId);
						attivitaEseguite.stage.article.productionOrder.orders.add(orderLabel);
					}
				}
			}
		} finally {
			// The cursor is closed in finally, so an exception while reading rows does not leak
			// it.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public final Void doInBackground(Void... voids)
	{
		// Works on a separate Session built from the shared session's source and navigation mode.
		// Roles are loaded only when loadUser found a user; settings are loaded either way.
		reportsLoader = new Session(
				Integer.valueOf(userId),
				activityState.session.source,
				activityState.session.navigationMode,
				null
		);
		reportsLoader.loadUser(userId);
		if (reportsLoader.user != null) {
			reportsLoader.loadRoles();
		}
		reportsLoader.loadSettings(false);

		// loadActivities runs while holding reportsLock, so other code synchronized on that lock
		// waits until the rows are fully built.
		synchronized (activityState.reportsLock) {
			loadActivities();
		}

		return null;
	}

	@Override
	public final void onPostExecute(Void none)
	{
		// The order matters: the list is cleared, then the pending report goes first, then the
		// loaded rows. The state's reportsBySyncKey is still the previous map until the end, which
		// lets the deferred merge below read the old edits.
		activityState.session.copyFrom(reportsLoader);

		activityState.reports.clear();

		if (activityState.pendingReport != null) {
			activityState.reports.add(activityState.pendingReport);
			// The pending report's time is added whenever it has an end, under the same
			// machine-scope and supervision rule as the loaded rows; there is no end-after-start
			// check here.
			if (activityState.pendingReport.endTimestamp != null && (!activityState.pendingReport.stage.hasMachineScope || activityState.pendingReport.isSupervised)) {
				totalDurationMillis += activityState.pendingReport.endTimestamp - activityState.pendingReport.startTimestamp;
			}
		} else if (activityState.deferredSyncKey != null) {
			// When the deferred activity is not among the freshly loaded rows, deferredSyncKey is
			// cleared further down.
			SupervisionState deferredFromLocal = activitiesBySyncKey.get(activityState.deferredSyncKey);
			if (deferredFromLocal != null) {
				deferredFromLocal.isCurrentDeferred = true;

				// fromState is the previous load's object for the same key. Each field whose
				// current value differs from its saved value was edited without saving, and is
				// copied onto the reloaded object so the edit survives the reload.
				final SupervisionState fromState = activityState.reportsBySyncKey.get(activityState.deferredSyncKey);
				if (fromState != null) {
					// The two nested tests copy the machine whenever machine and savedMachine
					// differ, with null on either side. Example: machine null and savedMachine M
					// makes the outer test true and the inner test false, so null is copied.
					if (fromState.machine == null || fromState.machine.equals(fromState.savedMachine)) {
						if (fromState.savedMachine == null || fromState.savedMachine.equals(fromState.machine)) {
							// non ci sono modifiche
						} else {
							// macchina modificata
							deferredFromLocal.machine = fromState.machine;
						}
					} else {
						// macchina modificata
						deferredFromLocal.machine = fromState.machine;
					}

					if (fromState.endTimestamp == null || fromState.endTimestamp.equals(fromState.savedEndTimestamp)) {
						if (fromState.savedEndTimestamp == null || fromState.savedEndTimestamp.equals(fromState.endTimestamp)) {
							// non ci sono modifiche
						} else {
							// data modificata
							deferredFromLocal.endTimestamp = fromState.endTimestamp;
						}
					} else {
						// data modificata
						deferredFromLocal.endTimestamp = fromState.endTimestamp;
					}

					if (fromState.isSupervised != fromState.savedIsSupervised) {
						// stato supervisionato modificato
						deferredFromLocal.isSupervised = fromState.isSupervised;
					}

					if (fromState.customId == null ? fromState.savedCustomId != null : !fromState.customId.equals(fromState.savedCustomId)) {
						// custom id modificato
						deferredFromLocal.customId = fromState.customId;
					}

					// compareTo ignores scale, so 1.0 against 1.00 counts as unchanged; a null on
					// exactly one side counts as changed.
					if ((fromState.producedQuantity != null && (fromState.savedProducedQuantity == null || fromState.producedQuantity.compareTo(fromState.savedProducedQuantity) != 0))
							|| (fromState.savedProducedQuantity != null && (fromState.producedQuantity == null || fromState.savedProducedQuantity.compareTo(fromState.producedQuantity) != 0))) {
						// quantità modificata
						deferredFromLocal.producedQuantity = fromState.producedQuantity;
					}

					if (fromState.notes == null ? fromState.savedNotes != null : !fromState.notes.equals(fromState.savedNotes)) {
						// note modificate
						deferredFromLocal.notes = fromState.notes;
					}

					if (!Objects.equals(fromState.isDeferredCompletionRequest, fromState.savedIsDeferredCompletionRequest)) {
						// richiesta di completamento modificata
						deferredFromLocal.isDeferredCompletionRequest = fromState.isDeferredCompletionRequest;
					}
				}

				// The saved DB duration is removed and the duration being shown is added back,
				// each only if that version counts under the machine-scope and supervision rule.
				// The total then reflects the edited end time.
				if (deferredFromLocal.savedEndTimestamp != null && (!deferredFromLocal.stage.hasMachineScope || deferredFromLocal.savedIsSupervised)) {
					// togli dalla durata totale il tempo del deferred salvato su DB
					totalDurationMillis -= deferredFromLocal.savedEndTimestamp - deferredFromLocal.startTimestamp;
				}

				if (deferredFromLocal.endTimestamp != null && (!deferredFromLocal.stage.hasMachineScope || deferredFromLocal.isSupervised)) {
					// aggiungi il tempo del deferred attualmente visualizzato
					totalDurationMillis += deferredFromLocal.endTimestamp - deferredFromLocal.startTimestamp;
				}
			} else {
				activityState.deferredSyncKey = null;
			}
		}

		// This task's map becomes the state's reportsBySyncKey, so the next reload reads these
		// objects as fromState.
		activityState.reports.addAll(activityRows);
		activityState.reportsBySyncKey = activitiesBySyncKey;
		activityState.totalDurationMillis = totalDurationMillis;

		// The flags are reset only here, after the lists and the total are in place.
		activityState.loading = false;
		activityState.loaded = true;
		activityState.refreshPending = false;

		// The UI is redrawn only when an activity is currently attached to the state; otherwise
		// the data stays in the state for later.
		if (activityState.getActivity() != null) {
			((LavoriActivity)activityState.getActivity()).refreshReports();

			((LavoriActivity)activityState.getActivity()).refreshTotalDuration();
		}
	}
}
