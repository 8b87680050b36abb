package it.mimedex.iriday;

import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DettagliLavoroActivity extends BaseActivity implements
		View.OnClickListener,
		DettagliDialogListener, DettagliRefreshListener
{
	enum Section
	{
		DATI,
		COMPONENTI,
		STORIA,
		CONTROLLI
	}

	public static class DettagliHeadless extends Fragment
	{
		private static final String TAG = LogTags.tag("DettaglHeadless");
		private Handler handler;
		public int listPosition;
		public int listOffset;
		private boolean started;
		boolean hasDocuments;
		boolean editable;
		boolean showComponents;
		boolean showControls;
		public int refreshSeconds = 60;
		public boolean loaded = false;
		public ArticleStageDetails details = new ArticleStageDetails();
		public SparseArray itemsById = new SparseArray<>();
		public ComponentsInfo componentsInfo = new ComponentsInfo();
		public DocumentsInfo documentsInfo = new DocumentsInfo();
		public ArticleStageResult historyResult = new ArticleStageResult();
		public List itemList = new ArrayList<>();
		Settings.EnableMode enableMode = Settings.EnableMode.ENABLED_ONLY_OWN;
		boolean refreshRequested = false;

		/**
		 * Loads the whole history of one article stage in the background through raw queries on
		 * the app content provider.
		 */
		private class ComponentsLoadTask extends AsyncTask
		{
			private Section section;
			private int articleStageId;

			volatile boolean cancelled;
			public DetailsSummary article = new DetailsSummary();
			volatile ArticleStageResult result = new ArticleStageResult();
			volatile List articleList = new ArrayList<>();
			ContentResolver resolver = MyApplication.getInstance().getContentResolver();
			String locale = Locale.getDefault().toString();

			/**
			 * Each loader appends into result.items in its own order; the final sort arranges them
			 * all by time, newest first.
			 */
			private void loadAll()
			{
				// Without the stage there is nothing to attach history to, so the load stops and
				// items stay empty.
				result.stage = loadStageForHistory();
				if (result.stage == null)
					return;

				// One failing query aborts the remaining loads, but items already added are kept
				// and still sorted below.
				try
				{
					loadActivities();

					// Recorded events and requested events are loaded separately; only the
					// requested table has a SyncState column.
					loadStageEvents(false);
					loadStageEvents(true);

					loadProducedQuantities();
					loadRejectedQuantities2();

					loadQualityControlRecords();

					loadComponentUsedQuantities();

					loadRejectedQuantities();
				}
				catch (Exception ex)
				{
					ErrorLogger.logException(ex);
				}

				// newest history items first
				Collections.sort(result.items, Collections.reverseOrder());
			}

			private void loadActivities()
			{
				String query =
						"SELECT " +
						" _aa._id AS _actualActivityId" +
						", _aa.StartTimestamp" +
						", _aa.EndTimestamp" +
						", _aa.IsDeferred" +
						", _aa.IsDummyUser" +
						", _aa.IsSupervised" +
						", _aa.Notes" +
						", _aa.NotesTimestamp" +
						", _aa.SyncState" +
						", _aa.CustomId" +
						", _aa.StopCausalNotes" +
						", _aa.IsDeferredCompletionRequest" +
						", _sus._id AS _startUserId" +
						", _sus.FirstName AS _startUserFirstName" +
						", _sus.LastName AS _startUserLastName" +
						", _eus._id AS _endUserId" +
						", _eus.FirstName AS _endUserFirstName" +
						", _eus.LastName AS _endUserLastName" +
						", _ma._id AS _machineId" +
						", _ma.Code AS _machineCode" +
						", _sc._id AS _stopCausalId" +
						", _sc.Code AS _stopCausalCode" +
						", _scd.Causal AS _stopCausalDescription" +
						", _eq._id AS _equipmentId" +
						", _eq.ArticleCode AS _equipmentCode" +
						", _lo.Code AS _lotCode" +
						", _pq._articleStageProducedQuantitiesQuantity" +
						", _gr._id AS _articleStageGroupId" +
						", _gr.Code AS _articleStageGroupCode" +
						" FROM tActualActivities _aa " +
						" LEFT JOIN tUsers _sus ON _aa.StartUserId = _sus._id" +
						" LEFT JOIN tUsers _eus ON _aa.EndUserId = _eus._id" +
						" LEFT JOIN tMachines _ma ON _aa.MachineId = _ma._id" +
						" LEFT JOIN tStopCausals _sc ON _aa.StopCausalId = _sc._id" +
						" LEFT JOIN tStopCausalDescriptions _scd ON _sc._id = _scd._id AND _scd.Locale = '" + locale + "'" +
						" LEFT JOIN tActualActivitiesForEquipmentSerialNumbers _sn ON _aa.SyncKey = _sn.ActualActivitySyncKey" +
						" LEFT JOIN tLots _lo ON _sn.LotId = _lo._id" +
						" LEFT JOIN tArticles _eq ON _lo.ArticleId = _eq._id" +

						" LEFT JOIN ( SELECT DeferredActualActivitySyncKey, Quantity AS _articleStageProducedQuantitiesQuantity FROM tArticleStageProducedQuantities WHERE ArticleStageId = " + articleStageId + " GROUP BY DeferredActualActivitySyncKey ) AS _pq ON _aa.SyncKey = _pq.DeferredActualActivitySyncKey" +
						" LEFT JOIN tActualActivities _aagr ON _aa.GroupArticleStageActualActivitySyncKey = _aagr.SyncKey" +
						" LEFT JOIN tArticleStageGroups _gr ON _aagr.ArticleStageId = _gr._id" +

						" WHERE _aa.ArticleStageId = " + articleStageId +
						" ORDER BY _aa._id, _eq.IsPpe, _eq.ArticleCode, _lo.Code";

				Uri uri = IridayProvider.ProviderQueryUri.RAW_QUERY.getUri();
				Cursor cursor = null;
				try
				{
					cursor = resolver.query(uri, null, query, null, null);
					if (cursor != null)
					{
						List<ActualActivityDraft> activities = new ArrayList<>();
						SparseArray<ActualActivityDraft> activitiesById = new SparseArray<>();
						while (cursor.moveToNext())
						{
							// The join with equipment lots yields one row per activity and lot, so
							// rows for the same activity id repeat; the first row builds the
							// activity and later rows only add equipment lots. The ORDER BY on
							// _aa._id keeps those rows adjacent and lots in a stable order.
							int activityId = cursor.getInt(cursor.getColumnIndex("_actualActivityId"));
							ActualActivityDraft activity = activitiesById.get(activityId);
							if (activity == null)
							{
								activity = new ActualActivityDraft();
								activities.add(activity);
								activitiesById.put(activityId, activity);

								activity.activityId = activityId;
								activity.startTimestamp = cursor.getLong(cursor.getColumnIndex("StartTimestamp"));
								// EndTimestamp stays null for an activity still running, which
								// later decides whether a close item is emitted.
								if (!cursor.isNull(cursor.getColumnIndex("EndTimestamp")))
									activity.endTimestamp = cursor.getLong(cursor.getColumnIndex("EndTimestamp"));
								activity.deferred = cursor.getInt(cursor.getColumnIndex("IsDeferred")) == 1;
								activity.supervised = cursor.getInt(cursor.getColumnIndex("IsSupervised")) == 1;
								activity.syncState = cursor.getInt(cursor.getColumnIndex("SyncState"));

								activity.customId = cursor.getString(cursor.getColumnIndex("CustomId"));

								// Notes are read only when a notes timestamp exists, so notes
								// without a timestamp are ignored.
								if (!cursor.isNull(cursor.getColumnIndex("NotesTimestamp")))
								{
									activity.notes = cursor.getString(cursor.getColumnIndex("Notes"));
									activity.notesTimestamp = cursor.getLong(cursor.getColumnIndex("NotesTimestamp"));
								}

								if (!cursor.isNull(cursor.getColumnIndex("_startUserId")))
								{
									activity.startUser = new ActivityUserInfo();
									activity.startUser.userId = cursor.getInt(cursor.getColumnIndex("_startUserId"));
									activity.startUser.firstName = cursor.getString(cursor.getColumnIndex("_startUserFirstName"));
									activity.startUser.lastName = cursor.getString(cursor.getColumnIndex("_startUserLastName"));
									// The dummy flag belongs to the activity row but is stored on
									// the start user only.
									activity.startUser.dummy = cursor.getInt(cursor.getColumnIndex("IsDummyUser")) == 1;
								}
								if (!cursor.isNull(cursor.getColumnIndex("_endUserId")))
								{
									activity.endUser = new ActivityUserInfo();
									activity.endUser.userId = cursor.getInt(cursor.getColumnIndex("_endUserId"));
									activity.endUser.firstName = cursor.getString(cursor.getColumnIndex("_endUserFirstName"));
									activity.endUser.lastName = cursor.getString(cursor.getColumnIndex("_endUserLastName"));
								}
								activity.machine = readMachine(cursor);
								if (!cursor.isNull(cursor.getColumnIndex("_stopCausalId")))
								{
									activity.stopCausal = new CausalInfo();
									activity.stopCausal.causalId = cursor.getInt(cursor.getColumnIndex("_stopCausalId"));
									activity.stopCausal.code = cursor.getString(cursor.getColumnIndex("_stopCausalCode"));
									activity.stopCausal.description = cursor.getString(cursor.getColumnIndex("_stopCausalDescription"));
									activity.stopCausal.notes = cursor.getString(cursor.getColumnIndex("StopCausalNotes"));
								}

								// Produced quantity and completion request are read only for
								// deferred activities; the subquery picks one quantity row per
								// deferred activity sync key.
								if (activity.deferred)
								{
									if (!cursor.isNull(cursor.getColumnIndex("_articleStageProducedQuantitiesQuantity")))
										activity.producedQuantity = QuantityConverter.toQuantity(cursor.getLong(cursor.getColumnIndex("_articleStageProducedQuantitiesQuantity")));
									activity.deferredCompletionRequest = cursor.getInt(cursor.getColumnIndex("IsDeferredCompletionRequest")) == 1;
								}

								if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId")))
								{
									activity.articleStageGroup = new ArticleStageGroupInfo();
									activity.articleStageGroup.groupId = cursor.getInt(cursor.getColumnIndex("_articleStageGroupId"));
									activity.articleStageGroup.code = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
								}
							}
							// Runs for every row, including the first one of an activity, because
							// each row may carry a different equipment or lot; equipment seen
							// again only gains another lot code.
							if (!cursor.isNull(cursor.getColumnIndex("_equipmentId")))
							{
								int equipmentId = cursor.getInt(cursor.getColumnIndex("_equipmentId"));
								EquipmentLotsInfo equipment = activity.equipmentById.get(equipmentId);
								if (equipment == null)
								{
									equipment = new EquipmentLotsInfo();
									activity.equipment.add(equipment);
									activity.equipmentById.put(equipmentId, equipment);

									equipment.code = cursor.getString(cursor.getColumnIndex("_equipmentCode"));
								}

								equipment.lotCodes.add(cursor.getString(cursor.getColumnIndex("_lotCode")));
							}
						}
						for (ActualActivityDraft activity : activities)
						{
							if (activity.deferred)
							{
								// A deferred activity with no end timestamp produces no history
								// item at all, since its duration cannot be computed.
								if (activity.endTimestamp != null)
								{
									DeferredActivityItem deferredItem = new DeferredActivityItem();
									deferredItem.id = activity.activityId;
									deferredItem.timestamp = activity.startTimestamp;
									deferredItem.user = activity.startUser;
									deferredItem.machine = activity.machine;
									deferredItem.syncState = activity.syncState;
									deferredItem.supervised = activity.supervised;
									// Duration is end minus start in the timestamp unit, e.g.
									// start 1000 and end 4600 give 3600.
									deferredItem.duration = activity.endTimestamp - activity.startTimestamp;
									deferredItem.customId = activity.customId;
									deferredItem.producedQuantity = activity.producedQuantity;
									deferredItem.notes = activity.notes;
									deferredItem.deferredCompletionRequest = activity.deferredCompletionRequest;
									deferredItem.articleStageGroup = activity.articleStageGroup;

									result.items.add(deferredItem);
								}
							}
							else
							{
								ActivityItem openItem = new ActivityItem();
								openItem.id = activity.activityId;
								openItem.timestamp = activity.startTimestamp;
								openItem.user = activity.startUser;
								openItem.machine = activity.machine;
								openItem.syncState = activity.syncState;
								openItem.supervised = activity.supervised;
								openItem.equipment = activity.equipment;
								openItem.customId = activity.customId;
								openItem.articleStageGroup = activity.articleStageGroup;

								result.items.add(openItem);

								if (activity.endTimestamp != null)
								{
									ActivityEndItem closeItem = new ActivityEndItem();
									closeItem.id = activity.activityId;
									closeItem.timestamp = activity.endTimestamp;
									// When the activity is supervised the closing is shown under
									// the start user, not the end user.
									closeItem.user = activity.supervised ? activity.startUser : activity.endUser;
									closeItem.machine = activity.machine;
									closeItem.syncState = activity.syncState;
									closeItem.supervised = activity.supervised;
									closeItem.stopCausal = activity.stopCausal;
									closeItem.articleStageGroup = activity.articleStageGroup;

									result.items.add(closeItem);
								}

								// A note becomes its own history item at its own timestamp, so it
								// sorts apart from the start and end items.
								if (activity.notesTimestamp != null)
								{
									ActivityNoteItem noteItem = new ActivityNoteItem();
									noteItem.id = activity.activityId;
									noteItem.timestamp = activity.notesTimestamp;
									noteItem.user = activity.startUser;
									noteItem.notes = activity.notes;
									noteItem.articleStageGroup = activity.articleStageGroup;

									result.items.add(noteItem);
								}
							}
						}
					}
				}
				finally
				{
					// The cursor is closed even when reading a row throws, and the exception then
					// reaches the catch in loadAll.
					if (cursor != null)
						cursor.close();
				}
			}

			private void loadRejectedQuantities()
			{
				String query =
						"SELECT " +
						" _rq._id AS _articleRejectedQuantityId" +
						", _rq.SyncKey" +
						", _rq.Timestamp" +
						", _rq.Quantity" +
						", _rq.SyncState" +
						", _us._id AS _userId" +
						", _us.FirstName" +
						", _us.LastName" +
						", _ar.ArticleCode" +
						", COALESCE(_ud.TranslatedCodeForCompany, _ud.TranslatedCode, _un.Code) AS _unitCode" +
						", _un.IsInteger AS _unitIsInteger" +
						", _rq.CausalId" +
						", _cd.Description AS _causalDescription" +
						" FROM tArticleRejectedQuantities AS _rq" +
						" LEFT JOIN tUsers _us ON _rq.UserId = _us._id" +
						" LEFT JOIN tArticles _ar ON _rq.ArticleId = _ar._id" +
						" LEFT JOIN tUnits _un ON _ar.UnitId = _un._id" +
						" LEFT JOIN tUnitDescriptions _ud ON _un._id = _ud._id AND _ud.Locale = '" + locale + "'" +
						" LEFT JOIN tRejectedCausalDescriptions _cd ON _rq.CausalId = _cd._id AND _cd.Locale = '" + locale + "'" +
						" WHERE _rq.ParentArticleStageId = " + articleStageId;

				Uri uri = IridayProvider.ProviderQueryUri.RAW_QUERY.getUri();
				Cursor cursor = null;
				try
				{
					cursor = resolver.query(uri, null, query, null, null);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							// A rejected quantity of a component is shown as a component record in
							// the stage history.
							ComponentUsedRecord item = new ComponentUsedRecord(ItemKind.COMPONENT_REJECTED_QUANTITY);
							result.items.add(item);

							item.id = cursor.getInt(cursor.getColumnIndex("_articleRejectedQuantityId"));
							item.syncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));
							item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
							if (!cursor.isNull(cursor.getColumnIndex("Quantity")))
								item.quantity = QuantityConverter.toQuantity(cursor.getLong(cursor.getColumnIndex("Quantity")));
							item.syncState = cursor.getInt(cursor.getColumnIndex("SyncState"));

							item.user = readUser2(cursor);

							item.machine = readMachine(cursor);

							item.articleCode = cursor.getString(cursor.getColumnIndex("ArticleCode"));

							item.unit = ComponentUnitReader.readUnit(cursor);

							// CausalId is read with getInt, so a null causal id comes out as 0
							// rather than null.
							item.causal = new CausalInfo();
							item.causal.causalId = cursor.getInt(cursor.getColumnIndex("CausalId"));
							item.causal.description = cursor.getString(cursor.getColumnIndex("_causalDescription"));
						}
					}
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}
			}

			private void loadStageEvents(boolean requested)
			{
				String query =
						"SELECT " +
						" _ev.EventTypeId" +
						", _ev.Timestamp" +
						(requested ? ", _ev.SyncState" : "") +
						", _us._id AS _userId" +
						", _us.FirstName" +
						", _us.LastName" +
						" FROM " + (requested ? "tArticleStageRequestedEvents" : "tArticleStageEvents") + " _ev " +

						" LEFT JOIN tUsers _us ON _ev.UserId = _us._id" +

						" WHERE _ev.ArticleStageId = " + articleStageId;

				Uri uri = IridayProvider.ProviderQueryUri.RAW_QUERY.getUri();
				Cursor cursor = null;
				try
				{
					cursor = resolver.query(uri, null, query, null, null);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							StageEventItem item = null;

							int eventTypeId = cursor.getInt(cursor.getColumnIndex("EventTypeId"));
							// Event type 0 maps to a reopening and 1 to a closing; any other value
							// is reported and the row is skipped.
							switch (eventTypeId)
							{
								case 0:
									item = new StageOpenCloseEvent(requested ? ItemKind.ARTICLE_STAGE_REOPENING_REQUEST : ItemKind.ARTICLE_STAGE_REOPENING);
									break;
								case 1:
									item = new StageOpenCloseEvent(requested ? ItemKind.ARTICLE_STAGE_CLOSING_REQUEST : ItemKind.ARTICLE_STAGE_CLOSING);
									break;
								default:
									ErrorLogger.report(TAG, "Situazione non prevista", "eventTypeId " + eventTypeId + " non previsto", "it.mimedex.iriday.DettagliLavoroActivity.DettagliHeadless.PopolaDettagliTask", "popolaStoriaArticleStage");
									break;
							}

							if (item != null)
							{
								result.items.add(item);

								item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));

								item.user = readUser2(cursor);

								if (requested)
									item.syncState = cursor.getInt(cursor.getColumnIndex("SyncState"));
							}
						}
					}
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}
			}

			private void loadProducedQuantities()
			{
				// Counter column and join are added only when documents are enabled, so the cursor
				// has no _counterQuantity column otherwise.
				String queryCounter = "";
				String queryJoin = "";
				if (hasDocuments)
				{
					queryCounter = ", _co.Counter AS _counterQuantity";
					queryJoin = " LEFT JOIN vArticleStagePieceCounters _co ON _pq._id = _co.ArticleStageProducedQuantityId";
				}

				String query =
						"SELECT " +
						" _pq.Timestamp" +
						", _pq.Quantity AS _producedQuantity" +
						", _pq._id AS _referenceId" +
						", _pq.SyncKey AS _referenceSyncKey" +
						", _pq.SyncState AS _syncState" +
						", _us._id AS _userId" +
						", _us.FirstName" +
						", _us.LastName" +
						", _ma._id AS _machineId" +
						", _ma.Code AS _machineCode" +
						", _gr._id AS _articleStageGroupId" +
						", _gr.Code AS _articleStageGroupCode" +
						queryCounter +

						" FROM tArticleStageProducedQuantities _pq " +

						queryJoin +

						" LEFT JOIN tUsers _us ON _pq.UserId = _us._id" +
						" LEFT JOIN tMachines _ma ON _pq.MachineId = _ma._id" +
						" LEFT JOIN tArticleStageProducedQuantities _pqgr ON _pq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey" +
						" LEFT JOIN tArticleStageGroups _gr ON _pqgr.ArticleStageId = _gr._id" +

						" WHERE _pq.ArticleStageId = " + articleStageId + " AND _pq.DeferredActualActivitySyncKey IS NULL";

				Uri uri = IridayProvider.ProviderQueryUri.RAW_QUERY.getUri();
				Cursor cursor = null;
				try
				{
					cursor = resolver.query(uri, null, query, null, null);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							ProducedQuantityItem item = new ProducedQuantityItem(ItemKind.ARTICLE_STAGE_PRODUCED_QUANTITY);
							result.items.add(item);

							item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));

							if (!cursor.isNull(cursor.getColumnIndex("_producedQuantity")))
								item.quantity = QuantityConverter.toQuantity(cursor.getLong(cursor.getColumnIndex("_producedQuantity")));

							// the counter column is only selected when documents are enabled
							if (hasDocuments)
							{
								if (!cursor.isNull(cursor.getColumnIndex("_counterQuantity")))
									item.counterQuantity = QuantityConverter.toQuantity(cursor.getLong(cursor.getColumnIndex("_counterQuantity")));
							}

							item.id = cursor.getInt(cursor.getColumnIndex("_referenceId"));
							item.syncKey = cursor.getString(cursor.getColumnIndex("_referenceSyncKey"));

							item.syncState = cursor.getInt(cursor.getColumnIndex("_syncState"));

							item.user = readUser2(cursor);

							item.machine = readMachine(cursor);

							if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId")))
							{
								item.articleStageGroup = new ArticleStageGroupInfo();
								item.articleStageGroup.groupId = cursor.getInt(cursor.getColumnIndex("_articleStageGroupId"));
								item.articleStageGroup.code = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
							}
						}
					}
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}
			}
		}
	}
}
