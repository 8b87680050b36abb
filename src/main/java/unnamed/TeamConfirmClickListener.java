/*
 * Writes the team dialog's pending changes into the activity tables as one content provider batch.
 * Every written row shares a single incremented dbVersion and one timestamp, both taken under
 * DatabaseHelper.lock. When no team exists yet, it inserts the team and links the admin's activity
 * to it first, so that the new members' activities can refer to its sync key. Only after the batch
 * succeeds does it start a sync and reload the topic.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.IridayProvider;
import it.mimedex.iriday.MainSync;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.TeamManagementDialog;

/**
 * Confirm button of the team dialog. The team admin's pending changes are saved: the team is
 * created around the admin's activity when missing, each added candidate gets a supervised activity
 * in the team (started by the admin on the same stage and machine), each removed member's activity
 * is ended by the admin.
 */
public final class TeamConfirmClickListener implements DialogInterface.OnClickListener {
    public final TeamManagementDialog dialog;

    public TeamConfirmClickListener(TeamManagementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        TeamManagementDialog dialog = this.dialog;
        TeamModel model = dialog.teamModel;
        TeamData data = model.data;
        // Nothing is written without a loaded activity, without admin rights, or when nothing is
        // pending; a member tapped twice leaves both sets empty, so confirm then does nothing.
        if (dialog.lavoriState == null || data == null || !data.hasActivity || !data.isTeamAdmin
                || model.removedIds.isEmpty() && model.addedIds.isEmpty()) return;
        int adminId = dialog.lavoriState.session.user.id;
        // The stage's sequence is stored as ArticleStageId on both the team and the new
        // activities.
        int articleStageId = dialog.stage.sequence;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Holding the lock stops other writers using it from running between the version increment
        // and the batch, and every row of this batch carries the same dbVersion.
        synchronized (DatabaseHelper.lock) {
            long dbVersion = DatabaseHelper.incrementActualDbVersion();
            long now = TimeSync.getTime();
            String teamSyncKey = data.teamSyncKey;
            // Without a team, a new key is made, the team row is inserted with the admin as owner,
            // and the admin's activity is updated to point at it; the new key is then reused by
            // the added activities below.
            if (teamSyncKey == null) {
                teamSyncKey = AppSettings.newSyncKey();
                ContentValues team = new ContentValues();
                team.put("SyncKey", teamSyncKey);
                team.put("ArticleStageId", articleStageId);
                team.put("UserId", adminId);
                team.put("Timestamp", now);
                team.put("DbVersion", dbVersion);
                team.put("SyncState", 1);
                operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.ACTUAL_ACTIVITY_TEAMS.getUri()).withValues(team).build());
                ContentValues admin = new ContentValues();
                admin.put("ActualActivityTeamSyncKey", teamSyncKey);
                admin.put("DbVersion", dbVersion);
                admin.put("SyncState", 1);
                admin.put("LocalUpdateTimestamp", now);
                operations.add(ContentProviderOperation.newUpdate(IridayProvider.UriTarget.ACTUAL_ACTIVITIES.getUri())
                        .withValues(admin).withSelection("SyncKey = ?", new String[]{dialog.actualActivityItem.syncKey}).build());
            }
            for (TeamMember member : data.members) {
                // Only members marked in removedIds are ended; the rest of the team stays as it
                // is.
                if (!model.removedIds.contains(member.userId)) continue;
                ContentValues end = new ContentValues();
                end.put("EndUserId", member.userId);
                end.put("EndTimestamp", now);
                // EndUserId is the member and ManagedEndUserId the admin, which records that the
                // admin ended it.
                end.put("ManagedEndUserId", adminId);
                end.put("DbVersion", dbVersion);
                end.put("SyncState", 1);
                end.put("LocalUpdateTimestamp", now);
                // The "EndTimestamp IS NULL" condition leaves an activity that has already ended
                // unchanged.
                operations.add(ContentProviderOperation.newUpdate(IridayProvider.UriTarget.ACTUAL_ACTIVITIES.getUri())
                        .withValues(end).withSelection("SyncKey = ? AND EndTimestamp IS NULL", new String[]{member.syncKey}).build());
            }
            for (Integer userId : model.addedIds) {
                ContentValues start = new ContentValues();
                // Each added user gets a fresh activity key: supervised, not deferred, on the
                // team's machine, started by the admin now.
                start.put("SyncKey", AppSettings.newSyncKey());
                start.put("ArticleStageId", articleStageId);
                start.put("StartUserId", userId);
                start.put("IsSupervised", true);
                start.put("MachineId", data.machineId);
                start.put("IsDeferred", false);
                start.put("StartTimestamp", now);
                start.put("CreatedTimestamp", now);
                start.put("LocalUpdateTimestamp", now);
                start.put("ActualActivityTeamSyncKey", teamSyncKey);
                start.put("ManagedStartUserId", adminId);
                start.put("DbVersion", dbVersion);
                start.put("SyncState", 1);
                operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.ACTUAL_ACTIVITIES.getUri()).withValues(start).build());
            }
            try {
                MyApplication.appContext.getContentResolver().applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
            } catch (RemoteException | OperationApplicationException e) {
                // A failed batch is logged and the method returns, so no sync or reload runs.
                ErrorLogger.saveException(e, true);
                return;
            }
        }
        // The sync is started so the new rows can go out, and the topic is reloaded so the screen
        // shows the new team.
        new MainSync().syncNow();
        dialog.lavoriState.reloadTopic();
    }
}
