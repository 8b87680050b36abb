/*
 * Builds, off the main thread, the rows for a TeamManagementDialog. It reads the stage's role and
 * expertise area, then finds the current user's open supervised activity and its team. When there
 * is no such activity, or the user isn't the team admin, it returns a single message row;
 * otherwise it returns a members section and a candidates section. onPostExecute hands the result
 * and the stage's user limit to the dialog's teamModel and refreshes its views. doInBackground
 * reads the dialog's lavoriState, stage and actualActivityItem, so these must be set before
 * execute.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.view.View;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.TeamCandidate;
import unnamed.TeamData;
import unnamed.TeamMember;
import unnamed.TeamRow;
import unnamed.TeamRowType;

public final class TeamManagementTask extends AsyncTask<Void, Void, Void> {
	
	public Integer selectedId;
	public TeamData result;
	
	public final TeamManagementDialog owner;
	
	public TeamManagementTask(TeamManagementDialog owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final Void doInBackground(Void... params) {
		
		result = new TeamData();
		
	    ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
	    
	    TeamManagementDialog t = owner;
	    
	    // Starts as the logged-in user's id; below it is replaced by the team owner's id, or by -1
	    // when there is no activity.
	    int userId = t.lavoriState.session.user.id;
	    // The stage's role and expertise area, read from its row.
	    Integer roleId = null;
	    Integer expertiseAreaId = null;
		Cursor stageCursor = null;
		try {
			// The stage's sequence is matched against the stage row's _id. A null column leaves
			// roleId or expertiseAreaId null.
			stageCursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
					"SELECT RoleId, ExpertiseAreaId FROM tArticleStages WHERE _id = ?", new String[] { Integer.toString(t.stage.sequence) }, null);
			if (stageCursor != null && stageCursor.moveToNext()) {
				if (!stageCursor.isNull(0)) roleId = stageCursor.getInt(0);
				if (!stageCursor.isNull(1)) expertiseAreaId = stageCursor.getInt(1);
			}
		} finally {
			if (stageCursor != null)
				stageCursor.close();
		}
		
		// Collects the ids already on the team, the admin and each member, so that they are left
		// out of the candidate list.
		HashSet<Integer> memberUserIds = new HashSet<Integer>();
		
		// Only the first row is used: the user's own open, supervised, ungrouped activity with the
		// dialog's activity sync key. The LEFT JOINs make a missing team or machine come back as
		// null columns rather than as no row at all.
		String activityQuery =  "SELECT _aa.MachineId , _ma.ExpertiseAreaId , _te.SyncKey , _te.UserId" +
								" FROM tActualActivities _aa" +
								" LEFT JOIN tActualActivityTeams _te" +
								" ON _aa.ActualActivityTeamSyncKey = _te.SyncKey" +
								" LEFT JOIN tMachines _ma" +
								" ON _aa.MachineId = _ma._id" +
								" WHERE _aa.SyncKey = " + DatabaseUtils.sqlEscapeString(String.valueOf(t.actualActivityItem.syncKey)) +
								" AND _aa.StartUserId = " + userId +
								" AND _aa.EndTimestamp IS NULL" +
								" AND _aa.IsSupervised = 1" +
								" AND _aa.GroupArticleStageActualActivitySyncKey IS NULL";

		Cursor cursor = null;
		try {
			
			cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, activityQuery, null, null);
			
			if (cursor != null && cursor.moveToNext()) {
				
				result.hasActivity = true;
				
				if (!cursor.isNull(cursor.getColumnIndex("MachineId")))
					result.machineId = cursor.getInt(cursor.getColumnIndex("MachineId"));

				// The stage's own expertise area takes priority; the machine's area is used only
				// when the stage has none.
				if (expertiseAreaId == null && !cursor.isNull(cursor.getColumnIndex("ExpertiseAreaId")))
					expertiseAreaId = cursor.getInt(cursor.getColumnIndex("ExpertiseAreaId"));
				
				result.teamSyncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));
				
				// With a team, the admin is the team's UserId, and userId becomes that owner.
				// Without a team, the user runs the activity alone and counts as admin.
				if (result.teamSyncKey != null) {
					
					int teamUserId = cursor.getInt(cursor.getColumnIndex("UserId"));
					
					result.isTeamAdmin = teamUserId == userId;
					
					userId = teamUserId;
					
				} else {
					
					result.isTeamAdmin = true; 
				}
				
			} else {
				
				// No matching activity: hasActivity stays false, so the method returns a single
				// message row just below.
				userId = -1;
			}
			
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		// Each early return leaves selectedId null, so onPostExecute hands the dialog no user
		// limit and turns hasActiveLimit off.
		if (!result.hasActivity) {
			
			TeamRow row = new TeamRow(TeamRowType.MESSAGE);
			result.rows.add(row);
			row.message = t.getString(R.string.team_management_dialog_row_message_no_activity);
			return null;
		}
		
		if (!result.isTeamAdmin) {
			
			String userName = "";
			// Here userId is the team owner's id. If no user row is found, the message ends with
			// an empty name.
			String userQuery = "SELECT FirstName, LastName FROM tUsers WHERE _id = " + userId;
			
			try {
				
				cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, userQuery, null, null);
				
				if (cursor != null && cursor.moveToNext())
					userName = UiUtils.joinNonEmpty(cursor.getString(cursor.getColumnIndex("FirstName")), cursor.getString(cursor.getColumnIndex("LastName")), false);
				
			} finally {
				
				if (cursor != null)
					cursor.close();
			}

			TeamRow row = new TeamRow(TeamRowType.MESSAGE);
			result.rows.add(row);
			row.message = t.getString(R.string.team_management_dialog_row_message_no_admin) + " " + userName;
			
			return null;
		}
		
		// The stage's user limit, copied here and handed to the dialog in onPostExecute.
		selectedId = t.stage.usersLimit;

		if (selectedId != null) {
			
			// COUNT(DISTINCT StartUserId) counts each non-dummy user with an open supervised
			// activity on the stage once, so two activities by one user count as 1.
			String machineCountQuery = "SELECT COUNT(DISTINCT StartUserId) FROM tActualActivities WHERE ArticleStageId = " + t.stage.sequence + " AND EndTimestamp IS NULL AND IsSupervised = 1 AND IsDummyUser = 0";
			
			try {
				
				cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, machineCountQuery, null, null);
				
				if (cursor != null && cursor.moveToNext())
					result.activeUserCount = cursor.getInt(0);
				
			} finally {
				
				if (cursor != null)
					cursor.close();
			}
		}
		
		// The user is admin at this point, so userId is their own id; adding it keeps them out of
		// the candidates.
		memberUserIds.add(userId);
		
		TeamRow row = new TeamRow(TeamRowType.SUB_HEADER);
		result.rows.add(row);
		row.message = t.getString(R.string.team_management_dialog_row_header_members);

		if (result.teamSyncKey != null) {

			// Lists the other users whose open, supervised, ungrouped activities belong to this
			// team, sorted by last name and then first name. Each row's SyncKey is that member's
			// own activity key.
			String teamQuery =	"SELECT _aa.SyncKey, _us._id AS _userId, _us.FirstName, _us.LastName" +
								" FROM tActualActivities _aa" +
								" JOIN tUsers _us" +
								" ON _aa.StartUserId = _us._id" +
								" WHERE _aa.ActualActivityTeamSyncKey = " + DatabaseUtils.sqlEscapeString(result.teamSyncKey) +
								" AND _aa.StartUserId <> " + userId +
								" AND _aa.EndTimestamp IS NULL" +
								" AND _aa.IsSupervised = 1" +
								" AND _aa.GroupArticleStageActualActivitySyncKey IS NULL" +
								" ORDER BY _us.LastName, _us.FirstName";
			try {
				
				cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, teamQuery, null, null);
				
				if (cursor != null) {
					while (cursor.moveToNext()) {
						
						String groupArticleStageActualActivitySyncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));
						int memberId = cursor.getInt(cursor.getColumnIndex("_userId"));
						String firstName = cursor.getString(cursor.getColumnIndex("FirstName"));
						String lastName = cursor.getString(cursor.getColumnIndex("LastName"));
						
						TeamMember member = new TeamMember(firstName, memberId, lastName);
						member.syncKey = groupArticleStageActualActivitySyncKey;
						result.members.add(member);
						
						memberUserIds.add(memberId);
					}
				}
			} finally {
				
				if (cursor != null)
					cursor.close();
			}
		}
		
		// The rows come in a fixed order: the members header, the members or a NO_ITEMS row, the
		// candidates header, then the candidates or a NO_ITEMS row.
		if (result.members.isEmpty()) {
			
			row = new TeamRow(TeamRowType.NO_ITEMS);
            result.rows.add(row);
			row.message = t.getString(R.string.team_management_dialog_row_no_items_members);
			
		} else {
			
			for(TeamMember m : result.members) {
				
				row = new TeamRow(TeamRowType.MEMBER);
	            result.rows.add(row);
				row.member = m;
			}
		}
		
		row = new TeamRow(TeamRowType.SUB_HEADER);
        result.rows.add(row);
		row.message = t.getString(R.string.team_management_dialog_row_header_candidates);
		
		// IsFree is 0 when the user already has an open activity on this stage on the same
		// machine, or with no machine when machineId is null; otherwise it is 1.
		String candidatesQuery = "SELECT _us._id AS _userId, _us.FirstName, _us.LastName,"+
								 " CASE WHEN EXISTS("+
								 " SELECT * FROM tActualActivities _aa WHERE _aa.ArticleStageId = " + t.stage.sequence +
								 " AND _aa.StartUserId = _us._id AND _aa.EndTimestamp IS NULL AND _aa.MachineId";


		candidatesQuery += result.machineId != null ? " = " + result.machineId : " IS NULL";
		// Candidates must be enabled and hold the stage's role. A stage with no targets admits
		// everyone; otherwise one of its targets must allow this machine, or any machine, and also
		// this user, or any user.
		candidatesQuery += ") THEN 0 ELSE 1 END" +
							" AS IsFree FROM tUsers _us WHERE _us.IsDisabled = 0" +
							" AND EXISTS (SELECT * FROM tUserRoles _ro WHERE _ro.UserId = _us._id AND _ro.RoleId = " + roleId +")" +
							" AND (NOT EXISTS (SELECT * FROM tArticleStageTargets _ta WHERE _ta.ArticleStageId = " + t.stage.sequence +")" +
		                    " OR EXISTS ( SELECT * FROM tArticleStageTargets _ta WHERE _ta.ArticleStageId = " + t.stage.sequence +
		                    " AND (_ta.MachineId IS NULL";
		
		candidatesQuery += result.machineId != null ? " OR _ta.MachineId = " + result.machineId : "";
		
		candidatesQuery += ") AND (_ta.UserId IS NULL OR _ta.UserId = _us._id)))";
		
		// If the machine has tool assignments, only the users assigned to it qualify; a machine
		// with none admits every user.
		if (result.machineId != null)

			candidatesQuery += " AND ( NOT EXISTS (SELECT * FROM tToolsForMachines _tm WHERE _tm.MachineId = "+ result.machineId + ")" +
								" OR EXISTS (SELECT * FROM tToolsForMachines _tm WHERE _tm.MachineId = "+ result.machineId + " AND _tm.UserId = _us._id))";
		// Expertise areas follow the same rule: users with no areas pass, and users with areas
		// need the resolved one.
		if (expertiseAreaId != null)

			candidatesQuery += " AND ( NOT EXISTS (SELECT * FROM tUserExpertiseAreas _ea WHERE _ea.UserId = _us._id)" +
								" OR EXISTS (SELECT * FROM tUserExpertiseAreas _ea WHERE _ea.UserId = _us._id AND _ea.ExpertiseAreaId = " + expertiseAreaId + "))";

		candidatesQuery = candidatesQuery += " ORDER BY _us.LastName, _us.FirstName";

		ArrayList<TeamCandidate> candidates = new ArrayList<TeamCandidate>();

		try {
			
			cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, candidatesQuery, null, null);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					
					int memberId = cursor.getInt(cursor.getColumnIndex("_userId"));

					// Team members and the admin are skipped here, since they are already shown in
					// the members section.
					if (!memberUserIds.contains(memberId)) {

						String firstName = cursor.getString(cursor.getColumnIndex("FirstName"));
						String lastName = cursor.getString(cursor.getColumnIndex("LastName"));
						boolean isFree = cursor.getInt(cursor.getColumnIndex("IsFree")) == 1;

						TeamCandidate candidate = new TeamCandidate(firstName, memberId, lastName);
						candidate.isFree = isFree;
						candidates.add(candidate);
					}
				}
			}
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		if (candidates.isEmpty()) {
			
			row = new TeamRow(TeamRowType.NO_ITEMS);
            result.rows.add(row);
			row.message = t.getString(R.string.team_management_dialog_row_no_items_candidates);
			
		} else {
			
			for (TeamCandidate c : candidates) {
				
				row = new TeamRow(TeamRowType.CANDIDATE);
				result.rows.add(row);
				row.candidate = c;
				
				// A busy candidate is dropped from teamModel.addedIds, so it doesn't stay in that
				// set.
				if (!c.isFree)
					t.teamModel.addedIds.remove(c.userId);
			}
		}
			
	    return null;
	}

	@Override
	public final void onPostExecute(Void result) {
		TeamManagementDialog t = owner;
		
		t.teamModel.data = this.result;
		t.teamModel.selectedId = selectedId;
		// The users counter shows when the stage has a user limit (its active users were counted).
		t.hasActiveLimit = selectedId != null;

		t.loaded = true;

		t.adapter.notifyDataSetChanged();

		// loaded was just set to true, so this always hides the progress bar and shows the list.
		t.progressBar.setVisibility(t.loaded ? View.GONE : View.VISIBLE);
		t.recyclerView.setVisibility(t.loaded ? View.VISIBLE : View.GONE);

		// The button and the counter are updated only after the model and hasActiveLimit hold the
		// new values.
		t.updateConfirmButton();
		t.updateActiveUsersCount();
	}
}
