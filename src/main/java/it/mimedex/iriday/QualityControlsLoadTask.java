/*
 * Builds the flat row list for the quality check dialog on a background thread: a header, then for
 * each control group a group row, its control rows and a group-bottom row, then one or two note
 * rows. The query fetches the enabled, non-deleted controls for the dialog's article stage and
 * user. Rows come sorted so each group's controls are adjacent, and a change of group id marks a
 * group boundary. While reading, it also seeds missing group and control states in the dialog's
 * shared quality state. onPostExecute replaces the dialog's rows and shows the list.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.CompanyEnum;
import unnamed.ControlRow;
import unnamed.ControlState;
import unnamed.RecordKind;
import unnamed.RecordRow;
import unnamed.QualityGroup;

public final class QualityControlsLoadTask extends AsyncTask
{
	public final QualityCheckDialogFragment holder;

	/**
	 * Filled only in doInBackground and read back in onPostExecute.
	 */
	public volatile ArrayList rows;

	public QualityControlsLoadTask(QualityCheckDialogFragment fragment)
	{
		rows = new ArrayList();

		holder = fragment;
	}

	@Override
	public final Object doInBackground(Object[] params)
	{
		SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
		// Initial value for newly created ControlState objects, read from settingPrefs; it is true
		// when the preference is unset.
		boolean executedDefault = prefs.getBoolean("mesQualityControlExecutedDefault", true);

		rows.add(new RecordRow(RecordKind.HEADER));

		final ContentResolver resolver = MyApplication.appContext.getContentResolver();

		String[] projection =
				new String[] {
						"tQualityControls.*",
						"tQualityControlGroups" + '.' + "IsValidityRequiredForArticleStageCompletion" + " AS " + "GroupValidityRequired",
						"tQualityControlGroupDescriptions" + '.' + "Description" + " AS " + "groupDescription",
						"tQualityControlDescriptions" + '.' + "Description" + " AS " + "controlDescription",
						"tQualityControlsForArticleStages" + '.' + "_id" + " AS " + "qualityControlForArticleStageId" };
		String selection =
				"tQualityControlsForArticleStages" + '.' + "ArticleStageId" + " = " + holder.articleStageItem.id
						+ " AND " + "tQualityControlsForArticleStages" + '.' + "Enabled" + " = 1" + " AND " + "tQualityControlGroupsForUsers" + '.' + "UserId" + " = " + holder.userId
						+ " AND " + "tQualityControlGroups" + '.' + "Deleted" + " = 0" + " AND " + "tQualityControls" + '.' + "Deleted" + " = 0";

		String locale = Locale.getDefault().toString();
		Uri uri = IridayProvider.UriTarget.CONTROLLI_QUALITA.getUri().buildUpon().appendQueryParameter("locale", locale).appendQueryParameter("distinct", "true").build();

		String[] selectionArgs = null;
		// Sorting by group description and then group id keeps each group's controls contiguous,
		// which the boundary detection below relies on. Two groups with equal descriptions still
		// stay apart because of the id.
		String sortOrder =
				"tQualityControlGroupDescriptions" + '.' + "Description" + ", " + "tQualityControlGroups" + '.' + "_id" + ", " + "tQualityControlDescriptions" + '.' + "Description"
						+ ", " + "tQualityControls" + '.' + "_id";
		Cursor cursor = null;

		try
		{
			cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
			if (cursor != null)
			{
				QualityGroup group = null;
				while (cursor.moveToNext())
				{
					int groupId = cursor.getInt(cursor.getColumnIndex("QualityControlGroupId"));
					// A new group id closes the current group with a bottom row. For example,
					// group ids 4, 4, 7 produce GROUP, CONTROL, CONTROL, GROUP_BOTTOM, GROUP,
					// CONTROL, and the final bottom row is added after the loop.
					if (group != null && group.id != groupId)
					{
						RecordRow groupBottomRow = new RecordRow(RecordKind.GROUP_BOTTOM);
						groupBottomRow.group = group;
						rows.add(groupBottomRow);
						group = null;
					}
					if (group == null)
					{
						RecordRow groupRow = new RecordRow(RecordKind.GROUP);
						rows.add(groupRow);
						group = new QualityGroup();
						group.controlIds = new ArrayList<>();
						groupRow.group = group;
						group.id = groupId;
						group.validityRequired = cursor.getInt(cursor.getColumnIndex("GroupValidityRequired")) == 1;
						group.description = cursor.getString(cursor.getColumnIndex("groupDescription"));
						// Group state is created only when absent, so states already held by the
						// dialog survive a reload.
						if (((SparseArray) holder.qualityState.groupStates).indexOfKey(groupId) < 0)
						{
							ControlState groupState = new ControlState(executedDefault);
							((SparseArray) holder.qualityState.groupStates).put(groupId, groupState);
						}
					}
					RecordRow controlRow = new RecordRow(RecordKind.CONTROL);
					rows.add(controlRow);
					controlRow.control = new ControlRow();
					controlRow.control.groupControlIds = new ArrayList<>();
					int controlId = cursor.getInt(cursor.getColumnIndex("_id"));
					Integer boxedControlId = Integer.valueOf(controlId);
					((ArrayList) group.controlIds).add(boxedControlId);
					controlRow.control.group = group;
					controlRow.control.id = controlId;
					controlRow.control.description = cursor.getString(cursor.getColumnIndex("controlDescription"));
					// IsBoolean is read but not stored
					cursor.getInt(cursor.getColumnIndex("IsBoolean"));
					controlRow.control.articleStageControlId = cursor.getInt(cursor.getColumnIndex("qualityControlForArticleStageId"));
					controlRow.control.groupControlIds = (ArrayList) group.controlIds;
					controlRow.control.noteRequired = cursor.getInt(cursor.getColumnIndex("IsNoteRequired")) == 1;
					if (((SparseArray) holder.qualityState.controlStates).indexOfKey(controlId) < 0)
					{
						ControlState controlState = new ControlState(executedDefault);
						// A new control inherits enabled from its group's state. That state always
						// exists by now, because the group branch above ensured it for this group
						// id.
						controlState.enabled = ((ControlState) ((SparseArray) holder.qualityState.groupStates).get(groupId)).enabled;
						((SparseArray) holder.qualityState.controlStates).put(controlId, controlState);
					}
				}
				// Closes the last group. It is skipped when the cursor had no rows, leaving only
				// the header and note rows.
				if (group != null)
				{
					RecordRow lastGroupBottomRow = new RecordRow(RecordKind.GROUP_BOTTOM);
					lastGroupBottomRow.group = group;
					rows.add(lastGroupBottomRow);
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

		// The second note row is added only when CompanyEnum allows it, and it precedes the
		// regular note row.
		if (CompanyEnum.showQualityControlRecordNote2())
		{
			RecordRow note2Row = new RecordRow(RecordKind.RECORD_NOTE2);
			rows.add(note2Row);
		}
		RecordRow noteRow = new RecordRow(RecordKind.RECORD_NOTE);
		rows.add(noteRow);

		return null;
	}

	@Override
	public final void onPostExecute(Object result)
	{
		// Clear followed by addAll replaces the dialog's rows in place, keeping the same list
		// object.
		ArrayList stateRows = (ArrayList) holder.qualityState.rows;
		stateRows.clear();

		ArrayList allRows = (ArrayList) holder.qualityState.rows;
		allRows.addAll(this.rows);

		holder.initialized = true;

		holder.adapter.notifyDataSetChanged();

		if (holder.initialized)
		{
			// Swaps the progress bar for the loaded list.
			holder.progressBar.setVisibility(View.GONE);

			holder.recyclerView.setVisibility(View.VISIBLE);

			return;
		}
		else
		{
			holder.progressBar.setVisibility(View.VISIBLE);

			holder.recyclerView.setVisibility(View.GONE);

			return;
		}
	}
}
