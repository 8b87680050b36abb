/*
 * Records actual-activity events through the app's content provider: starting, switching and
 * ending tasks, closing article stages, and saving deferred activities with their produced
 * quantities. Each public writer first reads what it needs with ContentResolver queries. It then
 * collects ContentProviderOperations into one list and applies them with a single applyBatch call,
 * stamping written rows with SyncState 1, the current DbVersion and a TimeSync time. The query
 * helpers resolve group membership for those writers: component activities, their sync keys, and
 * stage multipliers. The two add…Operation helpers append shared closing steps to a caller's list,
 * so their position in that list matters. Writers take any DbSchema owner locks before
 * DatabaseHelper.dbLock. A failed batch is logged through ErrorLogger and rethrown as
 * RuntimeException, except in saveActualActivity, which returns false.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import it.mimedex.iriday.IridayProvider.UriTarget;
import unnamed.ActualActivity;
import unnamed.ActualActivityRow;
import unnamed.AppSettings;
import unnamed.GroupKey;
import unnamed.ArticleStageMultiplier;
import unnamed.DatabaseHelper;
import unnamed.DebugLog;
import unnamed.Strings;
import unnamed.TimeSync;

public abstract class EventStatics
{
	public static final int UNSET_VALUE = 0;
	
	static
	{
		DebugLog.makeLogTag("EventStatics");
	}

	/**
	 * Appends one update that closes every open, supervised, non-dummy activity started by
	 * endUserId, recording that user as EndUserId and sessionTimestamp as both EndTimestamp and
	 * LocalUpdateTimestamp. Nothing runs until the caller applies the list, so where this lands in
	 * the list decides what later operations in the same batch still see as open.
	 */
	public static void addEndUserOperation(@NonNull ArrayList<ContentProviderOperation> operations,
	                                        int endUserId,
	                                        long sessionTimestamp,
	                                        long dbVersion)
	{
		ContentValues values = new ContentValues();

		values.put("EndUserId", endUserId);
		values.put("EndTimestamp", sessionTimestamp);
		values.put("SyncState", 1);
		values.put("DbVersion", dbVersion);
		values.put("LocalUpdateTimestamp", sessionTimestamp);
		// The selection is plain text with the id inlined and no selection arguments; only the
		// user's own rows match, not those of other team members.
		String s = ViewInflater.concat(new StringBuilder("StartUserId = "), endUserId, " AND EndTimestamp IS NULL AND IsSupervised = 1 AND IsDummyUser = 0");

		operations.add(ContentProviderOperation.newUpdate(UriTarget.ACTUAL_ACTIVITIES.getUri())
		                                       .withSelection(s, null)
		                                       .withValues(values)
		                                       .build());
	}

	/**
	 * Appends an operation that closes the still-open supervised activities of other members of
	 * the same teams as the activities picked by selection. Each such activity is ended in its own
	 * starter's name (EndUserId = StartUserId), while ManagedEndUserId records endUserId as the
	 * one who closed it. The selection is pasted into the inner WHERE, so it must name the driving
	 * rows through the _ad alias, as both callers do.
	 */
	public static void addEndSupervisedOperation(@NonNull ArrayList<ContentProviderOperation> operations,
                                                  int endUserId, //utente che chiude
			                                      String selection,
			                                      long sessionTimestamp,
			                                      long dbVersion)
	{
		// Tolgo AA per eventuali altri utenti (EndUserId = altro utente) con le stesse caratteristiche
		StringBuilder s = new StringBuilder();
		// A complete UPDATE statement is built as text, with the timestamps and DbVersion written
		// as literals instead of through ContentValues.
		s.append("UPDATE tActualActivities SET EndUserId = StartUserId, EndTimestamp = ");
		s.append(sessionTimestamp).append(", ManagedEndUserId = ").append(endUserId);
		s.append(", SyncState = 1, DbVersion = ").append(dbVersion).append(", LocalUpdateTimestamp = ").append(sessionTimestamp);
		// The subquery goes from _ad (rows picked by the selection, on a team and supervised) to
		// the team row of its own starter (_te). From there it reaches every activity _aa on that
		// team whose starter differs. Only _aa has to be open; _ad need not be, so driving rows
		// closed earlier in the same batch still match.
		s.append(" WHERE _id IN (").
			append(" SELECT _aa._id FROM tActualActivities _ad").
			append(" JOIN tActualActivityTeams _te ON _ad.ActualActivityTeamSyncKey = _te.SyncKey AND _ad.StartUserId = _te.UserId").
			append(" JOIN tActualActivities _aa ON _te.SyncKey = _aa.ActualActivityTeamSyncKey AND _te.UserId <> _aa.StartUserId").
			append(" WHERE ").append(selection).
			append(" AND _ad.ActualActivityTeamSyncKey IS NOT NULL AND _ad.IsSupervised = 1").
			append(" AND _aa.EndTimestamp IS NULL AND _aa.ActualActivityTeamSyncKey IS NOT NULL AND _aa.IsSupervised = 1)");
		// The operation is built as a delete on UriTarget.RAW_QUERY, but the text it carries is
		// the UPDATE statement above, passed as the selection with no arguments.
		operations.add(ContentProviderOperation.newDelete(UriTarget.RAW_QUERY.getUri())
		                                       .withSelection(s.toString(), null)
		                                       .build());

	}

    /**
     * Ritorna la lista delle fasi che compongono un gruppo
     * @param cr ContentResolver del chiamante
     * @param actualActivityGroupSyncKey syncKey del gruppo di cui si cercano le fasi componenti
     * @return ArrayList delle fasi costituenti il gruppo
     */
    @NonNull
    public static ArrayList<ActualActivityItem> getGroupArticleStages(
            ContentResolver cr,
            String actualActivityGroupSyncKey)
    {
        // An empty or null key returns an empty list without querying, so callers can iterate the
        // result without a null check.
        ArrayList<ActualActivityItem> ret = new ArrayList<>();
        if (!TextUtils.isEmpty(actualActivityGroupSyncKey))
        {
            String[] projection = new String[]{
                    "SyncKey",
                    "ArticleStageId"};


            // Matches the component rows whose GroupArticleStageActualActivitySyncKey is the group
            // activity's key; the key is quoted inside the selection text.
            String selection = ViewInflater.concat
                    ("GroupArticleStageActualActivitySyncKey = '",
                     actualActivityGroupSyncKey,
                     "'");

            Cursor cursor = null;
            try
            {
                cursor = cr.query(
                        UriTarget.ACTUAL_ACTIVITIES.getUri(),
                        projection,
                        selection,
                        null,
                        null);

                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        String syncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));
                        int articleStageId = cursor.getInt(cursor.getColumnIndex("ArticleStageId"));
                        // Each component is built with isGroup false, so callers treat components
                        // as single stages.
                        ret.add(new ActualActivityItem(syncKey, articleStageId, false));
                    }
                }
            }
            finally
            {
                if (cursor != null)
                {
                    // Closed in finally so the cursor is released even when reading a row throws.
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Same lookup as getGroupArticleStages but keeps only the component sync keys in a set, so
     * duplicates collapse. An empty or null group key yields an empty set without a query.
     */
    @NonNull
    public static HashSet<String> getGroupSyncKeys(ContentResolver cr, String actualActivityGroupSyncKey)
    {
        HashSet<String> ret = new HashSet<>();
        if (!TextUtils.isEmpty(actualActivityGroupSyncKey))
        {
            String[] projection = new String[]{"SyncKey"};


            String selection = ViewInflater.concat
                    ("GroupArticleStageActualActivitySyncKey = '",
                     actualActivityGroupSyncKey,
                     "'");

            Cursor cursor = null;
            try
            {
                cursor = cr.query(
                        UriTarget.ACTUAL_ACTIVITIES.getUri(),
                        projection,
                        selection,
                        null,
                        null);

                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        // Index 0 is SyncKey, the only projected column.
                        String syncKey = cursor.getString(0);
                        ret.add(syncKey);
                    }
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     *
     * @param cr ContentResolver del chiamante
     * @param articleStageGroupId id del gruppo di cui si cercano le fasi
     * @return Gli id delle fasi costituenti il gruppo
     */
    @NonNull
    public static HashSet<Integer> getArticleStageIdsForGroup(ContentResolver cr,
                                                                  int articleStageGroupId)
    {
        // Reads stage definitions, not activities: the member stage ids listed for the group. A
        // non-group id or 0 still runs the query and returns whatever rows match, possibly none.
        HashSet<Integer> ret = new HashSet<>();
        String[] projection = new String[]{"ArticleStageId"};

        String selection = Strings.concatInt("ArticleStageGroupId = ", articleStageGroupId);

        Cursor cursor = null;
        try
        {
            cursor = cr.query(
                    UriTarget.ARTICLE_STAGE_GROUPS_FOR_ARTICLE_STAGES.getUri(),
				    projection,
                    selection,
                    null,
                    null);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    int articleStageId = cursor.getInt(0);
                    ret.add(articleStageId);
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * The parameter is matched against ArticleStageGroupId, so callers pass the group stage's id;
     * saveActualActivity passes activity.stage.id.
     */
    @NonNull
    public static ArrayList<ArticleStageMultiplier> getGroupArticleStageQuantities(
            ContentResolver cr,
            int articleStageId)
    {
        ArrayList<ArticleStageMultiplier> ret = new ArrayList<>();
        String[] projection = new String[]{
                "ArticleStageId",
                "QuantityMultiplier"
                };

        String selection = Strings.concatInt("ArticleStageGroupId = ", articleStageId);

        Cursor cursor = null;
        try
        {
            cursor = cr.query(
                    UriTarget.ARTICLE_STAGE_GROUPS_FOR_ARTICLE_STAGES.getUri(),
				    projection,
                    selection,
                    null,
                    null);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    ArticleStageMultiplier multiplier = new ArticleStageMultiplier();
                    // The object is added before its fields are set; the lines below fill the same
                    // reference already in the list.
                    ret.add(multiplier);

                    multiplier.articleStageId = cursor.getInt(cursor.getColumnIndex("ArticleStageId"));
                    long mul = cursor.getLong(cursor.getColumnIndex("QuantityMultiplier"));
                    // The multiplier is stored as a long and turned into a BigDecimal by
                    // DbUtils.toDecimal. saveActualActivity compares it with zero to decide
                    // whether a component gets a quantity row.
                    multiplier.quantityMultiplier = DbUtils.toDecimal(mul);
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return ret;
    }

	/**
	 * Chiude le attività indicate e avvia nuovi task sulle stesse fasi, anche se si tratta di gruppi
	 * @param newActualActivityItems le attività da sostituire
	 * @param userId utente che avvia i nuovi task
	 * @param newMachineId macchina da attribuire a tutti i task
	 * @param isSupervised se i nuovi task sono sotto la responsabiltà di un supervisore
	 * @param endCurrent se chiudere prima i task in corso dell'utente
	 */
	public static void insertEventSwitch(@NonNull HashSet<ActualActivityItem> newActualActivityItems,
	                              int userId,
	                              int newMachineId,
                                  boolean isSupervised,
	                              boolean endCurrent)
	{
		// An empty set returns before any lock or query, so nothing is built or applied.
		if (newActualActivityItems.isEmpty())
		{
			return;
		}


		ContentValues values = new ContentValues();

		@Nullable Cursor cursor = null;

		ContentResolver cr = MyApplication.appContext.getContentResolver();
		long sessionTimestamp;
		//create a list of ContentProviderOperations
		ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();

		// Lock order is DbSchema.ownerLockC, then DatabaseHelper.dbLock, matching the other
		// writers that take an owner lock before dbLock.
		synchronized (DbSchema.ownerLockC)
		{
			synchronized (DatabaseHelper.dbLock)
			{
				// One timestamp serves the whole switch, so the closings and the new starts share
				// the same instant.
				sessionTimestamp = TimeSync.getTime();
				long dbVersion = DatabaseHelper.getDbVersion();

				// Added first, so the user's own open supervised activities are closed before the
				// new rows are inserted.
				if (endCurrent)
				{

					addEndUserOperation(batchOperations,
							userId,
							sessionTimestamp,
							dbVersion);
				}
				// Maps a replaced activity's sync key to the LotIds linked to it, so those lots
				// can be copied onto the rows that replace it.
				HashMap<String, HashSet<Integer>> deletedSubTasks = new HashMap<>();
				// Each key maps to itself; the map turns a key read from the cursor back into the
				// same activity key.
				HashMap<String, String> newActualActivityConnectedSerialNumbers = new HashMap<>();
				// Builds a quoted IN list of the replaced keys; for example, keys a1 and b2 give
				// ('a1','b2').
				StringBuilder sb = new StringBuilder("(");

				String delim = "";
				for (ActualActivityItem item : newActualActivityItems)
				{
					String actualActivityId = item.syncKey;
					newActualActivityConnectedSerialNumbers.put(actualActivityId, actualActivityId);
					sb.append(delim);
					delim = ",";
					sb.append("'").append(item.syncKey).append("'");
				}
				sb.append(")");
				String actualActivitiesForSerialNumbersQuery =
						"SELECT ActualActivitySyncKey, LotId FROM tActualActivitiesForEquipmentSerialNumbers WHERE ActualActivitySyncKey IN " + sb.toString();
				try
				{
					// Raw SQL goes through RAW_QUERY with the statement as selection and no
					// projection.
					cursor = cr.query(UriTarget.RAW_QUERY.getUri(), null, actualActivitiesForSerialNumbersQuery, null, null);
					if (cursor != null)
					{

						while (cursor.moveToNext())
						{
							String aaSyncKey = cursor.getString(cursor.getColumnIndex("ActualActivitySyncKey"));
							int lotId = cursor.getInt(cursor.getColumnIndex("LotId"));
							String activityId = newActualActivityConnectedSerialNumbers.get(aaSyncKey);
							// Lots of one activity are merged into one set, so a LotId listed
							// twice is kept once.
							HashSet<Integer> idS = deletedSubTasks.get(activityId);
							if (idS == null)
							{
								idS = new HashSet<>();
								deletedSubTasks.put(activityId, idS);
							}
							idS.add(lotId);
						}
					}
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
				// Collects every key to close at the end: each replaced item and, for groups, each
				// of its current components.
				HashSet<String> parentSyncKeys = new HashSet<>();
				// Fields shared by all new activities are set once. The loop below overwrites only
				// ArticleStageId, SyncKey and GroupArticleStageActualActivitySyncKey per row.
				values.put("StartUserId", userId);
				values.put("IsSupervised", isSupervised);
				values.put("MachineId", newMachineId);
				values.put("IsDeferred", false);
				values.put("StartTimestamp", sessionTimestamp);
				values.put("DbVersion", dbVersion);
                values.put("SyncState", 1);
				values.put("LocalUpdateTimestamp", sessionTimestamp);
				for (ActualActivityItem item : newActualActivityItems)
				{
					parentSyncKeys.add(item.syncKey);

                    ArrayList<ActualActivityRow> rows = new ArrayList<>();

                    // A group is replaced by a new group row plus one new row per current
                    // component. The components point to the new group key, and every row keeps
                    // item.syncKey as parent so it inherits the group's lots.
                    if (item.isGroup)
                    {
                        String groupSyncKey = AppSettings.newSyncKey();
                        rows.add(new ActualActivityRow(groupSyncKey, item.articleStageId, null, item.syncKey));

                        // Components are read from the activity table by the old group key, so the
                        // switch follows the components that exist now, not the stage definition.
                        ArrayList<ActualActivityItem> subtasks =
                                getGroupArticleStages(cr, item.syncKey);
                        for (ActualActivityItem st : subtasks)
                        {
                            rows.add(new ActualActivityRow(
                                    AppSettings.newSyncKey(),
                                    st.articleStageId,
                                    groupSyncKey,
                                    item.syncKey));
                            parentSyncKeys.add(st.syncKey);
                        }
                    }
                    else
                    {
                        rows.add(new ActualActivityRow(AppSettings.newSyncKey(),
                                item.articleStageId,
                                null, item.syncKey));
                    }

                    for (ActualActivityRow newAa : rows)
                    {
                        values.put("ArticleStageId", newAa.articleStageId);
                        values.put("SyncKey", newAa.syncKey);
                        // Written for every row, null included, because values is reused and would
                        // otherwise carry the previous row's group key.
                        values.put("GroupArticleStageActualActivitySyncKey", newAa.groupSyncKey);

                        batchOperations.add(ContentProviderOperation.newInsert(UriTarget.ACTUAL_ACTIVITIES.getUri())
                                .withValues(values).build());

                        // Lots are looked up by the replaced top-level key. For a group, the same
                        // lot set is written for the group row and for each component row.
                        HashSet<Integer> lotIds =
                                deletedSubTasks.get(newAa.parentSyncKey);

                        if (lotIds != null && !lotIds.isEmpty())
                        {
                            // One insert per lot; cv is reused and only LotId changes between
                            // inserts.
                            ContentValues cv = new ContentValues();
                            cv.put("ActualActivitySyncKey", newAa.syncKey);
                            cv.put("UserId", userId);
                            cv.put("DbVersion", dbVersion);
                            cv.put("SyncState", 1);
                            for (Integer lotId : lotIds)
                            {
                                cv.put("LotId", lotId);
                                batchOperations.add(ContentProviderOperation.newInsert(UriTarget.ACTUAL_ACTIVITIES_FOR_EQUIPMENTS_SERIAL_NUMBERS.getUri()).withValues(cv).build());
                            }
                        }
                    }
                }

				// Always runs: addEndUserOperation closes only the user's own supervised rows, so
				// replaced unsupervised or other users' activities are closed here.
				//chiudo le attività sostituite
				{
					// values is cleared so none of the start fields leak into this closing update.
					values.clear();
					values.put("EndUserId", userId);
					values.put("EndTimestamp", sessionTimestamp);
					values.put("DbVersion", dbVersion);
					values.put("SyncState", 1);
					values.put("LocalUpdateTimestamp", sessionTimestamp);
					// Only still-open rows are touched, so rows already closed by
					// addEndUserOperation earlier in the batch keep their first end data.
					String s = "SyncKey IN " + DbUtils.formatStringList(parentSyncKeys)
							+ " AND EndTimestamp IS NULL";
					batchOperations.add(ContentProviderOperation.newUpdate(UriTarget.ACTUAL_ACTIVITIES.getUri())
							.withValues(values)
							.withSelection(s, null)
							.build());

				}


				try
				{
					// All collected operations are applied in one call; nothing is written before
					// this point.
					cr.applyBatch("it.mimedex.iriday.mes.contentprovider", batchOperations);
				}
				catch (RemoteException | OperationApplicationException e)
				{

					ErrorLogger.saveException(e, true);
					// After logging, the failure is rethrown unchecked, so callers get an
					// exception rather than a status.
					throw new RuntimeException("inserisciNuovoEventoSwitch");

				}
			}
		}
	}

    /**
     * Ends the given activities, and the components of any group among them, in one update. It can
     * also close other team members' supervised activities. Only dbLock is held, with no owner
     * lock.
     */
    public static void endMultipleActualActivities(
            @NonNull HashSet<ActualActivityItem> actualActivities,
            int endUserId,
            @Nullable Integer stopCausalId,
            @Nullable String notes,
            @Nullable Long endTimestamp,
            boolean addEndSupervised)
    {
        if (actualActivities.isEmpty())
        {
            return;
        }

        synchronized (DatabaseHelper.dbLock)
        {
            ContentResolver cr = MyApplication.appContext.getContentResolver();

            ContentValues values = new ContentValues();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            long sessionTimestamp = TimeSync.getTime();
            long dbVersion = DatabaseHelper.getDbVersion();

            // A null endTimestamp means now. LocalUpdateTimestamp always uses the session time,
            // even when an earlier end time is given.
            if (endTimestamp == null)
            {
                endTimestamp = sessionTimestamp;
            }
            values.put("EndUserId", endUserId);
            values.put("EndTimestamp", endTimestamp);
            values.put("SyncState", 1);
            values.put("DbVersion", dbVersion);
            values.put("LocalUpdateTimestamp", sessionTimestamp);
            // StopCausalId is written only when given, so otherwise any stored value stays.
            // StopCausalNotes is always written, and null notes clear it.
            if (stopCausalId != null)
            {
                values.put("StopCausalId", stopCausalId);
            }
            values.put("StopCausalNotes", notes);

            // syncKeys gets every row to close; parentSyncKeys gets only the given top-level keys,
            // which drive the supervised-team closing.
            HashSet<String> syncKeys = new HashSet<>();
            HashSet<String> parentSyncKeys = new HashSet<>();
            for (ActualActivityItem aa : actualActivities)
            {
                syncKeys.add(aa.syncKey);
                parentSyncKeys.add(aa.syncKey);
                if (aa.isGroup)
                {
                    // Components are found by the group activity key; getGroupSyncKeys returns an
                    // empty set rather than null.
                    HashSet<String> subTasks = getGroupSyncKeys(cr, aa.syncKey);
                    syncKeys.addAll(subTasks);
                }
            }

            // Only open rows are changed, so ending an activity twice keeps the first end data.
            String where = "SyncKey IN " + DbUtils.formatStringList(syncKeys)
                    + " AND EndTimestamp IS NULL";
            operations.add(ContentProviderOperation.newUpdate(
                    UriTarget.ACTUAL_ACTIVITIES.getUri())
                    .withValues(values)
                    .withSelection(where, null).build());

            // Runs after the main update. Its SQL does not require the driving _ad rows to be
            // open, so they are still matched after being closed above.
            if (addEndSupervised)
            {
                addEndSupervisedOperation(operations,
                        endUserId,
                        "_ad.SyncKey IN " + DbUtils.formatStringList(parentSyncKeys),
                        sessionTimestamp,
                        dbVersion);

            }

            try
            {
                cr.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
            }
            catch (RemoteException | OperationApplicationException e)
            {
                ErrorLogger.saveException(e, true);
                throw new RuntimeException("insertMultipleActualActivitiesEnd");
            }
        }
    }

    /**
     * Starts new activities for the given stages, and for group stages one row per member stage
     * from the stage definition. It can first close the user's current activities. Lots come from
     * an explicit serialNumbers set or from parent activities. Done stages are reopened with a
     * requested event. Queries run before dbLock is taken; only building and applying the batch
     * happen under it.
     */
    public static void startActualActivities(@NonNull HashSet<GroupKey> startActualActivityItemsSet,
                                      int startUserId,
                                      @Nullable Integer newMachineId,
                                      boolean isSupervised,
                                      @Nullable String newCustomId,
                                      @Nullable HashSet<Integer> serialNumbers,
                                      @Nullable HashSet<ActualActivityItem> paretnArticleStages,
                                      boolean endCurrent,
                                      boolean addEndSupervised)
    {
        ContentResolver cr = MyApplication.appContext.getContentResolver();

        // An empty set returns before any query.
        if (startActualActivityItemsSet.isEmpty())
        {
            return; //niente da salvare
        }

        ArrayList<ActualActivityRow> rows = new ArrayList<>();

        // Maps each started stage id, member or top-level, to the top-level stage id it was
        // started under; this is the key used to find lots.
        SparseArray<Integer> subArticleStageToParent = new SparseArray<>();
        // Maps a parent activity's stage id to the lots found on that parent.
        SparseArray<HashSet<Integer>> subArticleStageToSerialNumbers = new SparseArray<>();

        HashMap<String, Integer> actualActivityIdToSubArticleStage = new HashMap<>();

        Cursor cursor = null;
        // Parent lots are read whenever parents are given, but they are used only when
        // serialNumbers is null.
        if (paretnArticleStages != null)
        {
            StringBuilder sb = new StringBuilder("(");

            String delim = "";
            HashSet<Integer> usedArticleStages = new HashSet<>();
            for (ActualActivityItem item : paretnArticleStages)
            {
                // Only the first parent activity of each stage id is kept; a later one with the
                // same stage is skipped and its lots are ignored.
                if (usedArticleStages.contains(item.articleStageId))
                {
                    continue;
                }
                usedArticleStages.add(item.articleStageId);

                actualActivityIdToSubArticleStage.put(item.syncKey, item.articleStageId);
                sb.append(delim);
                delim = ",";
                sb.append("'").append(item.syncKey).append("'");
            }
            sb.append(")");
            String actualActivitiesForSerialNumbersQuery =
                    "SELECT ActualActivitySyncKey, LotId FROM tActualActivitiesForEquipmentSerialNumbers WHERE ActualActivitySyncKey IN " + sb.toString();
            try
            {
                cursor = cr.query(UriTarget.RAW_QUERY.getUri(), null, actualActivitiesForSerialNumbersQuery, null, null);

                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        String activityId = cursor.getString(cursor.getColumnIndex("ActualActivitySyncKey"));
                        int lotId = cursor.getInt(cursor.getColumnIndex("LotId"));
                        // Lots are grouped by the parent's stage id. For example, a parent on
                        // stage 5 with lots 11 and 12, when group 5 with members 6 and 7 is
                        // started, gives rows 5, 6 and 7, all mapped to 5, so each gets lots 11
                        // and 12.
                        int subArticleStageId = actualActivityIdToSubArticleStage.get(activityId);
                        HashSet<Integer> ss = subArticleStageToSerialNumbers.get(subArticleStageId);
                        if (ss == null)
                        {
                            ss = new HashSet<>();
                            subArticleStageToSerialNumbers.put(subArticleStageId, ss);
                        }
                        ss.add(lotId);
                    }
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }

        // Each top-level stage gets a fresh sync key; a group stage also gets one row per member
        // stage pointing to that key as its group.
        for (GroupKey asi : startActualActivityItemsSet)
        {
            String actualActivitySyncKey = AppSettings.newSyncKey();
            rows.add(new ActualActivityRow(actualActivitySyncKey,
                    asi.id,
                    null,
                    null));

            // SparseArray.put replaces, so a stage listed under two started groups ends up mapped
            // to whichever group is processed last.
            subArticleStageToParent.put(asi.id, asi.id);
            if (asi.isGroup())
            {
                // Members come from the group definition, not from existing activities, unlike
                // insertEventSwitch.
                HashSet<Integer> subTasks = getArticleStageIdsForGroup(cr, asi.id);
                for (Integer subArticleStage : subTasks)
                {
                    rows.add(new ActualActivityRow(AppSettings.newSyncKey(),
                            subArticleStage,
                            actualActivitySyncKey,
                            null));
                    subArticleStageToParent.put(subArticleStage, asi.id);
                }
            }
        }

        // Holds IsDone per stage id found in the table; a stage with no row gets no entry.
        SparseBooleanArray articleStagesInterruptionStates = new SparseBooleanArray();
        String[] projection = new String[]{"_id", "IsDone"};
        int articleStageId;
        boolean isDone;
        Uri table;
        String s;
        HashSet<Integer> articleStageIds = new HashSet<>();
        for (ActualActivityRow newAa : rows)
        {
            articleStageIds.add(newAa.articleStageId);
        }
        // One query covers all distinct stage ids of the new rows.
        s = "_id IN " + DbUtils.formatIntList(articleStageIds);

        try
        {
            table = UriTarget.ARTICLE_STAGES.getUri();
            cursor = cr.query(table, projection, s, null, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    articleStageId = cursor.getInt(cursor.getColumnIndex("_id"));
                    isDone = cursor.getInt(cursor.getColumnIndex("IsDone")) == 1;
                    articleStagesInterruptionStates.put(articleStageId, isDone);
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // If none of the stages is found, nothing is written, not even the closing of current
        // activities.
        if (articleStagesInterruptionStates.size() == 0)
        {
            return;
        }
        
        //create a list of ContentProviderOperations
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        Uri lotInsertUri;
        ContentValues values = new ContentValues();
        // A fresh timestamp and DbVersion are read under dbLock, so they can differ from the
        // moment the queries above ran.
        synchronized (DatabaseHelper.dbLock)
        {
            long sessionTimestamp = TimeSync.getTime();
            long dbVersion = DatabaseHelper.getDbVersion();

            if (endCurrent)
            {
                // The supervised-team closing is added first: its selection needs the user's _ad
                // rows to be open, and addEndUserOperation, added next, closes exactly those rows.
                if (addEndSupervised)// chiusura utenti supervisore
                {
                    addEndSupervisedOperation(batchOperations,
                            startUserId,
                            "_ad.StartUserId = " + startUserId + " AND _ad.EndTimestamp IS NULL AND _ad.IsSupervised = 1 AND _ad.IsDummyUser = 0",
                            sessionTimestamp,
                            dbVersion);

                }
                addEndUserOperation(batchOperations,
                        startUserId,
                        sessionTimestamp,
                        dbVersion);
            }

            for (ActualActivityRow newAa : rows)
            {
                articleStageId = newAa.articleStageId;

                // A negative index means the stage was not found; that row is not inserted, even
                // when it is a member of a group whose row was inserted.
                int index = articleStagesInterruptionStates.indexOfKey(articleStageId);
                if (index < 0)
                {
                    continue;
                }

                isDone = articleStagesInterruptionStates.valueAt(index);

                values.clear();
                values.put("ArticleStageId", articleStageId);
                values.put("SyncKey", newAa.syncKey);
                values.put("StartUserId", startUserId);
                values.put("IsSupervised", isSupervised);
                // A null machine leaves MachineId out of the insert instead of writing null.
                if (newMachineId != null)
                {
                    values.put("MachineId", newMachineId);
                }
                values.put("IsDeferred", false);
                values.put("StartTimestamp", sessionTimestamp);
                values.put("CustomId", newCustomId);
                // Null for top-level rows; the new group key for member rows.
                values.put("GroupArticleStageActualActivitySyncKey", newAa.groupSyncKey);
                values.put("SyncState", 1);
                values.put("DbVersion", dbVersion);
                values.put("LocalUpdateTimestamp", sessionTimestamp);
                batchOperations.add(ContentProviderOperation.newInsert(UriTarget.ACTUAL_ACTIVITIES.getUri())
                        .withValues(values).build());

                HashSet<Integer> snSet = null;

                // An explicit serialNumbers set wins and is linked to every new row. Otherwise the
                // lots of the parent activity of the row's top-level stage are used.
                if (serialNumbers != null)
                {
                    snSet = serialNumbers;
                }
                else
                {
                    int subArticleStageId = subArticleStageToParent.get(newAa.articleStageId);
                    snSet = subArticleStageToSerialNumbers.get(subArticleStageId);
                }

                if (snSet != null && !snSet.isEmpty())
                {
                    // The insert above was already built, so values is cleared and reused for the
                    // lot rows.
                    values.clear();
                    values.put("ActualActivitySyncKey", newAa.syncKey);
                    values.put("UserId", startUserId);
                    values.put("DbVersion", dbVersion);
                    values.put("SyncState", 1);
                    for (Integer snItem : snSet)
                    {
                        values.put("LotId", snItem);
                        lotInsertUri = UriTarget.ACTUAL_ACTIVITIES_FOR_EQUIPMENTS_SERIAL_NUMBERS.getUri();
                        batchOperations.add(ContentProviderOperation.newInsert(lotInsertUri).withValues(values).build());
                    }
                }

                // A done stage is reopened: IsDone goes back to 0, and a requested event with
                // EventTypeId 0 is logged. Member rows are checked on their own stage, so each
                // done member is reopened separately.
                if (isDone)
                {
                    //riapro la fase già conclusa
                    values.clear();
                    // values is cleared again because it still holds the lot fields.
                    values.put("IsDone", 0);
                    s = "_id = " + articleStageId;
                    batchOperations.add(ContentProviderOperation.newUpdate(UriTarget.ARTICLE_STAGES.getUri())
                            .withValues(values)
                            .withSelection(s, null).build());



                    values.clear();
                    values.put("SyncKey", AppSettings.newSyncKey());
                    values.put("ArticleStageId", articleStageId);
                    values.put("UserId", startUserId);
                    values.put("EventTypeId", 0);
                    values.put("Timestamp", sessionTimestamp);
                    values.put("SyncState", 1);
                    values.put("DbVersion", dbVersion);
                    batchOperations.add(ContentProviderOperation.newInsert(UriTarget.ARTICLE_STAGE_REQUESTED_EVENTS.getUri())
                            .withValues(values).build());




                }
            }


            try
            {
                cr.applyBatch("it.mimedex.iriday.mes.contentprovider", batchOperations);
            }
            catch (RemoteException | OperationApplicationException e)
            {
                ErrorLogger.saveException(e, true);
                // Logged, then rethrown unchecked like the other writers.
                throw new RuntimeException("insertActualActivityStart");
            }

        }
    }

    /**
	 * Chiude tutti i task attivi per lo stesso articleStageId, inoltre se si tratta di un gruppo chiude tutti i task sottostanti e registra le richieste di chiusura
	 * @param newUserId l'utente che lancia la richiesta
	 * @param articleStageItemSet elemento o elementi cui chiudere i task
	 */
	public static void closeArticleStages(int newUserId,
	                               @NonNull HashSet<GroupKey> articleStageItemSet)
	{
		// Takes ownerLockD, then dbLock, the same order saveActualActivity starts with.
		synchronized (DbSchema.ownerLockD)
		{
			synchronized (DatabaseHelper.dbLock)
			{
				// The insert below writes the same value 1 as a literal, so both must change
				// together.
				final int closeRequestTypeId = 1;
				HashSet<Integer> articleStageIds = new HashSet<>();
				ArrayList<ContentProviderOperation> operations = new ArrayList<>();
				ContentValues values = new ContentValues();
				long sessionTimestamp = TimeSync.getTime();
				long dbVersion = DatabaseHelper.getDbVersion();
				ContentResolver cr = MyApplication.appContext.getContentResolver();


				for (GroupKey asi : articleStageItemSet)
				{
					articleStageIds.add(asi.id);
				}

				HashSet<Integer> articleStageToClose = new HashSet<>();
				HashSet<Integer> groupsToDeactivate = new HashSet<>();

                String[] projection = new String[]{"_id", "ArticleStageTypologyId"};

                // Only stages that are not done are closed; done or unknown ids drop out here.
                String s = "_id IN " + DbUtils.formatIntList(articleStageIds) + " AND IsDone = 0";
                Uri uri;
                Cursor cursor = null;
                try
                {
                    uri = UriTarget.ARTICLE_STAGES.getUri();
                    cursor = cr.query(uri, projection, s, null, null);
                    if (cursor != null)
                    {
                        while (cursor.moveToNext())
                        {
                            int articleStageId = cursor.getInt(cursor.getColumnIndex("_id"));
                            articleStageToClose.add(articleStageId);
                            int typologyId = cursor.getInt(cursor.getColumnIndex("ArticleStageTypologyId"));
                            // Group stages are also collected so the member activities under their
                            // open group rows can be closed.
                            if (typologyId == ArticleStageType.GROUP.id)
                            {
                                groupsToDeactivate.add(articleStageId);
                            }
                        }
                    }
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }

                // If every given stage is already done or missing, nothing is written.
                if (articleStageToClose.isEmpty())
                {
                    return;
                }

                String stringToSeparator = DbUtils.formatIntList(articleStageToClose);

				//x ogni fase elimino le richieste di chiusura già presenti
				StringBuilder updateRequestsWhere = new StringBuilder();
				// Existing close requests for these stages are deleted first, so after the batch
				// each stage has one request carrying this user and time.
				updateRequestsWhere.append("ArticleStageId IN ").append(stringToSeparator).append(" AND EventTypeId = ").append(closeRequestTypeId);
				operations.add(ContentProviderOperation.newDelete(UriTarget.ARTICLE_STAGE_REQUESTED_EVENTS.getUri())
						.withSelection(updateRequestsWhere.toString(), null).build());

				// Shared fields are set once; the loop changes only SyncKey and ArticleStageId.
				values.put("UserId", newUserId);
				values.put("EventTypeId", 1);
				values.put("Timestamp", sessionTimestamp);
				values.put("SyncState", 1);
				values.put("DbVersion", dbVersion);
				for (Integer articleStageId : articleStageToClose)
				{
					//Aggiungo una richiesta di chiusura lavoro
					values.put("SyncKey", AppSettings.newSyncKey());
					values.put("ArticleStageId", articleStageId);
					operations.add(ContentProviderOperation.newInsert(UriTarget.ARTICLE_STAGE_REQUESTED_EVENTS.getUri()).withValues(values).build());
				}


				//chiudo i task sia per i singoli che per i gruppi
				values.clear();
				// values is reused for both closing updates that follow.
				values.put("EndTimestamp", sessionTimestamp);
				values.put("EndUserId", newUserId);
				values.put("SyncState", 1);
				values.put("DbVersion", dbVersion);
				values.put("LocalUpdateTimestamp", sessionTimestamp);

				// Closes the member activities of open group activities on the group stages. It
				// must come before the stage update below, which closes the group rows themselves;
				// after that, _gr.EndTimestamp IS NULL would match nothing.
				s = "EndTimestamp IS NULL AND _id IN " +
						"( SELECT _aa._id FROM tActualActivities _gr " +
						"JOIN tActualActivities _aa ON _gr.SyncKey = _aa.GroupArticleStageActualActivitySyncKey " +
						"WHERE _gr.EndTimestamp IS NULL AND _gr.ArticleStageId IN " +
                        DbUtils.formatIntList(groupsToDeactivate) + " )";
                uri = UriTarget.ACTUAL_ACTIVITIES.getUri();
                operations.add(ContentProviderOperation.newUpdate(uri)
						                       .withValues(values)
						                       .withSelection(s, null)
						                       .build());

				// chiudo le AA delle fasi
				s = "ArticleStageId IN " + stringToSeparator + " AND EndTimestamp IS NULL";
				// Closes every open activity on the stages, group rows included.
				operations.add(ContentProviderOperation.newUpdate(uri)
						                       .withValues(values)
						                       .withSelection(s, null)
						                       .build());

				try
				{
					cr.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);

				}
				catch (RemoteException | OperationApplicationException e)
				{
					ErrorLogger.saveException(e, true);
					throw new RuntimeException("insertMultipleArticleStageClosingRequests");

				}
			}
		}
	}

	//salva lo stato corrente dell'attività differita, creandola se non esiste
	public static boolean saveActualActivity(ActualActivity activity, int thisUserId)
	{
		// Returns false only when applyBatch fails; the failure is logged and not thrown, unlike
		// the other writers.
		boolean isSaved = true;

		// Three locks, taken in the order ownerLockD, ownerLockE, dbLock.
		synchronized (DbSchema.ownerLockD)
		{
			synchronized (DbSchema.ownerLockE)
			{
				synchronized (DatabaseHelper.dbLock)
				{
					ContentResolver contentResolver = MyApplication.appContext.getContentResolver();

					long dbVersion = DatabaseHelper.getDbVersion();
					long currentTime = TimeSync.getTime();
					// A quantity counts only when positive. Null, zero or negative means no
					// quantity, and on an existing activity it removes stored quantities.
					boolean isQuantitySet = activity.quantity != null && activity.quantity.compareTo(BigDecimal.ZERO) > 0;
					ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
					ContentValues values = new ContentValues();
					ContentValues quantityValues = null;
					// MachineId is explicitly nulled when there is no machine, so an update clears
					// it.
					if (activity.machine != null)
					{
						values.put("MachineId", activity.machine.id);
					}
					else
					{
						values.putNull("MachineId");
					}
					values.put("StartTimestamp", activity.startTimestamp);
					values.put("EndTimestamp", activity.endTimestamp);
					values.put("IsSupervised", activity.isSupervised);
					values.put("CustomId", activity.customId);

					// Empty notes are stored as null; NotesTimestamp and NotesDbVersion are
					// refreshed on every save anyway.
					if (!TextUtils.isEmpty(activity.notes))
					{
						values.put("Notes", activity.notes);
					}
					else
					{
						values.putNull("Notes");
					}
					values.put("NotesTimestamp", currentTime);
					values.put("NotesDbVersion", dbVersion);
					// A null request flag is written as false.
					values.put("IsDeferredCompletionRequest", Boolean.TRUE.equals(activity.deferredCompletionRequest));

					values.put("SyncState", 1);
					values.put("DbVersion", dbVersion);

					values.put("LocalUpdateTimestamp", currentTime);


					// Only shared quantity fields are set here; each branch fills the key, stage,
					// quantity and activity keys per row.
					if (isQuantitySet)
					{
						quantityValues = new ContentValues();
						quantityValues.put("UserId", thisUserId);
						if (activity.machine != null)
						{
							quantityValues.put("MachineId", activity.machine.id);
						}
						quantityValues.put("Timestamp", currentTime);
						quantityValues.put("DbVersion", dbVersion);
						quantityValues.put("SyncState", 1);

					}

					// No sync key means a new deferred activity. It is inserted with fresh keys
					// stored back on the object, so the next save takes the update branch.
					if (activity.syncKey == null)
					{
						activity.syncKey = AppSettings.newSyncKey();
						if (isQuantitySet)
							activity.producedQuantitySyncKey = AppSettings.newSyncKey();

						ArrayList<ArticleStageMultiplier> multipliers = null;
						// CreatedTimestamp, StartUserId and IsDeferred are written only on
						// creation; updates leave them as they are.
						values.put("CreatedTimestamp", currentTime);
						if (activity.stage.isGroup)
						{
							// For a group, member stages and their multipliers come from the stage
							// definition.
							multipliers = EventStatics.getGroupArticleStageQuantities(contentResolver, activity.stage.id);
						}
						values.put("StartUserId", thisUserId);
						values.put("IsDeferred", true);
						values.put("ArticleStageId", activity.stage.id);
						values.put("SyncKey", activity.syncKey);
						batchOperations.add(ContentProviderOperation.newInsert(UriTarget.ACTUAL_ACTIVITIES.getUri())
								.withValues(values).build());
						if (isQuantitySet)
						{
							quantityValues.put("SyncKey", activity.producedQuantitySyncKey);
							quantityValues.put("ArticleStageId", activity.stage.id);
							quantityValues.put("Quantity", DbUtils.toDbValue(activity.quantity));
							quantityValues.put("ActualActivitySyncKey", activity.syncKey);
							quantityValues.put("DeferredActualActivitySyncKey", activity.syncKey);
							batchOperations.add(ContentProviderOperation.newInsert(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
									.withValues(quantityValues).build());
						}
						//ha del senso se sono un gruppo
						if (multipliers != null)
						{
							// Member rows reuse values from the group insert, adding the group key
							// and nulling IsDeferredCompletionRequest, so the request flag stays
							// only on the group row.
							values.put("GroupArticleStageActualActivitySyncKey", activity.syncKey);
							values.putNull("IsDeferredCompletionRequest");
							if (isQuantitySet)
							{
								// Member quantity rows point back to the group's produced-quantity
								// row.
								quantityValues.put("GroupArticleStageProducedQuantitySyncKey", activity.producedQuantitySyncKey);
							}
							for (ArticleStageMultiplier multiplier : multipliers)
							{
								values.put("ArticleStageId", multiplier.articleStageId);
								String subTaSyncKey = AppSettings.newSyncKey();
								values.put("SyncKey", subTaSyncKey);
								batchOperations.add(ContentProviderOperation.newInsert(UriTarget.ACTUAL_ACTIVITIES.getUri())
										.withValues(values).build());
								if (isQuantitySet)
								{
									// A member with a multiplier of zero or less gets an activity
									// row but no quantity row.
									if (multiplier.quantityMultiplier.compareTo(BigDecimal.ZERO) > 0)
									{
										quantityValues.put("SyncKey", AppSettings.newSyncKey());
										quantityValues.put("ArticleStageId", multiplier.articleStageId);
										// The product is truncated to 4 significant digits:
										// quantity 123.45 with multiplier 1.5 gives 185.175,
										// stored as 185.1.
										quantityValues.put("Quantity", DbUtils.toDbValue(activity.quantity.multiply(multiplier.quantityMultiplier, new MathContext(4, RoundingMode.DOWN))));
										quantityValues.put("ActualActivitySyncKey", subTaSyncKey);
										quantityValues.put("DeferredActualActivitySyncKey", subTaSyncKey);
										batchOperations.add(ContentProviderOperation.newInsert(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
												.withValues(quantityValues).build());
									}
								}
							}
						}
					}
					else
					{
						// An existing activity is updated by sync key. The same values, minus the
						// request flag, then go to every member row of the group, so start, end,
						// machine and notes stay in step.
						String s = "SyncKey = '" + activity.syncKey + "'";
						batchOperations.add(ContentProviderOperation.newUpdate(UriTarget.ACTUAL_ACTIVITIES.getUri())
								.withValues(values)
								.withSelection(s, null).build());
						values.putNull("IsDeferredCompletionRequest");
						s = "GroupArticleStageActualActivitySyncKey = '" + activity.syncKey + "'";
						batchOperations.add(ContentProviderOperation.newUpdate(UriTarget.ACTUAL_ACTIVITIES.getUri())
						                                       .withValues(values)
						                                       .withSelection(s, null)
						                                       .build());
						// No stored quantity key: quantity rows tied to this deferred activity are
						// replaced by a new one. For groups, each member with a positive
						// multiplier gets a recomputed row.
						if (activity.producedQuantitySyncKey == null)
						{
							if (isQuantitySet)
							{
								// The new key is made and stored on the activity in the same
								// expression.
								quantityValues.put("SyncKey", activity.producedQuantitySyncKey = AppSettings.newSyncKey());
								quantityValues.put("ArticleStageId", activity.stage.id);
								quantityValues.put("Quantity", DbUtils.toDbValue(activity.quantity));
								quantityValues.put("ActualActivitySyncKey", activity.syncKey);
								quantityValues.put("DeferredActualActivitySyncKey", activity.syncKey);

								// The delete comes before the insert in the batch, so it cannot
								// remove the new row.
								s = "DeferredActualActivitySyncKey = '" + activity.syncKey + "'";
								batchOperations.add(ContentProviderOperation.newDelete(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
										.withSelection(s, null).build());

								batchOperations.add(ContentProviderOperation.newInsert(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
										.withValues(quantityValues).build());

								if (activity.stage.isGroup)
								{
									// Set before the member loop, so each member quantity row
									// links back to the group's new row.
									quantityValues.put("GroupArticleStageProducedQuantitySyncKey", activity.producedQuantitySyncKey);
									// Pairs each current member activity of this group with its
									// multiplier in this group's definition.
									String recursiveMultipliersQuery =
											"SELECT _aa.SyncKey AS _actualActivitySyncKey, _gras.ArticleStageId AS _articleStageId, _gras.QuantityMultiplier AS _QuantityMultiplier " +
													"FROM tActualActivities _aa " +
													"JOIN tArticleStageGroupsForArticleStages _gras ON _aa.ArticleStageId = _gras.ArticleStageId " +
													"WHERE _aa.GroupArticleStageActualActivitySyncKey = '" + activity.syncKey + "' AND _gras.ArticleStageGroupId = " + activity.stage.id;

									Cursor cursor = null;
									try
									{
										cursor = contentResolver.query(UriTarget.RAW_QUERY.getUri(), null, recursiveMultipliersQuery, null, null);
										if (cursor != null)
										{
											while (cursor.moveToNext())
											{

												long mul = cursor.getLong(cursor.getColumnIndex("_QuantityMultiplier"));
												// Members with a multiplier of zero or less keep
												// whatever quantity rows they had.
												if (mul > 0)
												{
													BigDecimal m1 = DbUtils.toDecimal(mul);
													quantityValues.put("Quantity", DbUtils.toDbValue(activity.quantity.multiply(m1, new MathContext(4, RoundingMode.DOWN))));
													quantityValues.put("SyncKey", AppSettings.newSyncKey());
													quantityValues.put("ArticleStageId", cursor.getInt(cursor.getColumnIndex("_articleStageId")));
													String deferredId = cursor.getString(cursor.getColumnIndex("_actualActivitySyncKey"));
													quantityValues.put("ActualActivitySyncKey", deferredId);
													quantityValues.put("DeferredActualActivitySyncKey", deferredId);

													// Each member's old quantity rows are deleted before
													// its new one is inserted.
													s = "DeferredActualActivitySyncKey = '" + deferredId + "'";
													batchOperations.add(ContentProviderOperation.newDelete(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
															.withSelection(s, null).build());

													batchOperations.add(ContentProviderOperation.newInsert(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
															.withValues(quantityValues).build());
												}
											}
										}
									}
									finally
									{
										if (cursor != null)
										{
											cursor.close();
										}
									}

								}
							}
						}
						else
						{
							// With a stored key, that quantity row is updated in place and the
							// other rows of this deferred activity are deleted.
							if (isQuantitySet)
							{
								// Updated rows record who changed them and when.
								quantityValues.put("UpdateTimestamp", currentTime);
								quantityValues.put("UpdateUserId", thisUserId);
								// Keeps only the row with the stored key; for example, rows k1 and
								// k2 with stored key k1 leave only k1.
								s = "DeferredActualActivitySyncKey = '" + activity.syncKey + "' AND SyncKey <> '" + activity.producedQuantitySyncKey + "'";
								batchOperations.add(ContentProviderOperation.newDelete(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
										.withSelection(s, null).build());

								s = "SyncKey = '" + activity.producedQuantitySyncKey + "'";

								quantityValues.put("Quantity", DbUtils.toDbValue(activity.quantity));
								batchOperations.add(ContentProviderOperation.newUpdate(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
										.withValues(quantityValues).withSelection(s, null).build());



								// Member quantity rows are found through their link to the group's
								// produced-quantity row and updated by _id with the recomputed
								// quantity.
								if (activity.stage.isGroup)
								{

									String recursiveMultipliersQuery =
											"SELECT  _pq._id AS _articleStageProducedQuantitiesId, _aa._id AS _actualActivityId, _aa.SyncKey AS _actualActivitySyncKey, _gras.QuantityMultiplier AS _QuantityMultiplier " +
													"FROM tArticleStageProducedQuantities _pq " +
													"JOIN tActualActivities _aa ON _pq.DeferredActualActivitySyncKey = _aa.SyncKey " +
													"JOIN tArticleStageGroupsForArticleStages _gras ON _aa.ArticleStageId = _gras.ArticleStageId " +
													"WHERE _pq.GroupArticleStageProducedQuantitySyncKey = '" + activity.producedQuantitySyncKey + "' AND _gras.ArticleStageGroupId = " + activity.stage.id;

									Uri uri = UriTarget.RAW_QUERY.getUri();
									// Allows one quantity row per member activity: extra rows for
									// the same member are deleted, and erroredActualActivityIds
									// limits logging to one entry per member.
									HashSet<Integer> processedActualActivityIds = new HashSet<>();
									HashSet<Integer> erroredActualActivityIds = new HashSet<>();
									Cursor cursor = null;
									try
									{
										cursor = contentResolver.query(uri, null, recursiveMultipliersQuery, null, null);
										if (cursor != null)
										{
											while (cursor.moveToNext())
											{
												int apqId = cursor.getInt(cursor.getColumnIndex("_articleStageProducedQuantitiesId"));
												// s is set before the multiplier check, so both the
												// delete and the update target this quantity row by
												// _id.
												s = "_id = " + apqId;
												long mul = cursor.getLong(cursor.getColumnIndex("_QuantityMultiplier"));
												if (mul > 0)
												{
													int actualActivityId = cursor.getInt(cursor.getColumnIndex("_actualActivityId"));
													if (processedActualActivityIds.contains(actualActivityId))
													{
														batchOperations.add(ContentProviderOperation.newDelete(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
																.withSelection(s, null).build());
														if (!erroredActualActivityIds.contains(actualActivityId))
														{
															erroredActualActivityIds.add(actualActivityId);

															String sj = cursor.getString(cursor.getColumnIndex("_actualActivitySyncKey"));
															ErrorLogger.logError("Dati incoerenti",
																	"ArticleStageProducedQuantities molteplici per deferred actualaActivity - syncKey : " + sj,
																	"it.mimedex.iriday.EventStatics",
																	"saveReports");

														}
														continue;
													}
													processedActualActivityIds.add(actualActivityId);
													BigDecimal m1 = DbUtils.toDecimal(mul);
													// quantityValues still holds the shared and update
													// fields, so only Quantity changes per member; the
													// same 4-digit truncation applies.
													quantityValues.put("Quantity", DbUtils.toDbValue(activity.quantity.multiply(m1, new MathContext(4, RoundingMode.DOWN))));
													batchOperations.add(ContentProviderOperation.newUpdate(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
															.withValues(quantityValues).withSelection(s, null).build());
												}
											}
										}
									}
									finally
									{
										if (cursor != null)
										{
											cursor.close();
										}
									}
								}
							}
							else
							{
								// Without a positive quantity, the stored key is cleared and every
								// quantity row whose deferred key is this activity's is deleted.
								activity.producedQuantitySyncKey = null;
								s = "DeferredActualActivitySyncKey = '" + activity.syncKey + "'";
								batchOperations.add(ContentProviderOperation.newDelete(UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri())
										.withSelection(s, null).build());
							}
						}

					}


					if (batchOperations.size() > 0)
					{
						try
						{
							contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", batchOperations);
						}
						catch (RemoteException | OperationApplicationException e)
						{
							// Logged with logException and reported through the return value
							// instead of an exception.
							ErrorLogger.logException(e);
							isSaved = false;
						}
					}

				}
			}
		}

		return isSaved;
	}
}
