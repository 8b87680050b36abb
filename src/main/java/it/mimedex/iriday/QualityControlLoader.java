/*
 * Builds the rows of the quality-control dialog on a background thread and hands them to the
 * dialog's list. doInBackground emits a HEADER row, then queries the controls of the owner's
 * article stage visible to owner.userId, wrapping each group's CONTROL rows in a GROUP row and a
 * GROUP_BOTTOM row, and ends with the note rows. While reading, it seeds owner.data.groupStates
 * and controlStates with a default check state for each id not yet present, keeping states already
 * there. onPostExecute replaces owner.data.items, marks the owner loaded, notifies the adapter and
 * swaps the progress bar for the recycler view.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.CompanyEnum;
import unnamed.QualityCheckState;
import unnamed.QualityControlEntry;
import unnamed.QualityGroup;
import unnamed.RecordItem;
import unnamed.RecordItemType;

public final class QualityControlLoader extends AsyncTask<Void, Void, Void> {
	public final QualityDialogFragment owner;
	/**
	 * Filled on the worker thread and read in onPostExecute on the UI thread.
	 */
	public volatile ArrayList<RecordItem> results = new ArrayList<>();

	@Override
	public final Void doInBackground(Void... params) {
		// Initial executed value for each new state, true when the setting was never saved.
		boolean defaultExecuted = MyApplication.appContext.getSharedPreferences("settingPrefs",
																				Context.MODE_PRIVATE)
				.getBoolean("mesQualityControlExecutedDefault", true);

		results.add(new RecordItem(RecordItemType.HEADER));

		// Query controlli qualità.
		ContentResolver cr = MyApplication.appContext.getContentResolver();
		String orderBy;
		String selection;
		String[] projection;

		projection = new String[]{"tQualityControls.*",
				"tQualityControlGroups.IsValidityRequiredForArticleStageCompletion AS GroupValidityRequired",
				"tQualityControlGroupDescriptions.Description AS groupDescription",
				"tQualityControlDescriptions.Description AS controlDescription",
				"tQualityControlsForArticleStages._id AS qualityControlForArticleStageId"};
		selection = "tQualityControlsForArticleStages.ArticleStageId = " + owner.articleStageItem.articleStageId +
				" AND tQualityControlsForArticleStages.Enabled = 1" +
				" AND tQualityControlGroupsForUsers.UserId = " + owner.userId +
				" AND tQualityControlGroups.Deleted = 0 AND tQualityControls.Deleted = 0";
		// Sorting by group description, then group id, keeps each group's rows contiguous, which
		// the group-change test below relies on; the id separates groups that share a description.
		orderBy = "tQualityControlGroupDescriptions.Description, tQualityControlGroups._id, " +
				"tQualityControlDescriptions.Description, tQualityControls._id";

		Uri uri = IridayProvider.UriTarget.CONTROLLI_QUALITA.getUri()
				.buildUpon()
				.appendQueryParameter("locale", Locale.getDefault().toString())
				.appendQueryParameter("distinct", "true")
				.build();
		Cursor c = null;
		QualityGroup previousGroup = null;
		try {
			c = cr.query(uri, projection, selection, null, orderBy);
			if(c != null) {
				while(c.moveToNext()) {
					int groupId = c.getInt(c.getColumnIndex("QualityControlGroupId"));
					// A new group starts when the id changes; ids 4, 4, 7 give GROUP(4), CONTROL,
					// CONTROL, GROUP_BOTTOM(4), GROUP(7), CONTROL, and the bottom of 7 is added
					// after the loop.
					if(previousGroup == null || previousGroup.id != groupId) {
						if(previousGroup != null) {
							RecordItem groupContainer = new RecordItem(RecordItemType.GROUP_BOTTOM);
							groupContainer.group = previousGroup;
							results.add(groupContainer);
						}
						RecordItem groupContainer = new RecordItem(RecordItemType.GROUP);
						results.add(groupContainer);
						previousGroup = new QualityGroup(2);
						groupContainer.group = previousGroup;
						previousGroup.id = groupId;
						previousGroup.validityRequired = c.getInt(c.getColumnIndex("GroupValidityRequired")) == 1;
						previousGroup.description = c.getString(c.getColumnIndex("groupDescription"));

						// Only absent keys get a state, so a state already held for this group is
						// kept.
						if(((SparseArray) owner.data.groupStates).indexOfKey(groupId) < 0) {
							((SparseArray) owner.data.groupStates).put(groupId, new QualityCheckState(defaultExecuted));
						}
					}

					RecordItem controlContainer = new RecordItem(RecordItemType.CONTROL);
					results.add(controlContainer);
					controlContainer.control = new QualityControlEntry(1);

					int controlId = c.getInt(c.getColumnIndex("_id"));
					((ArrayList) previousGroup.controlIds).add(controlId);
					controlContainer.control.group = previousGroup;
					controlContainer.control.id = controlId;
					controlContainer.control.description = c.getString(c.getColumnIndex("controlDescription"));
					c.getInt(c.getColumnIndex("IsBoolean"));

					controlContainer.control.noteRequired = c.getInt(c.getColumnIndex("IsNoteRequired")) == 1;
					controlContainer.control.articleStageControlId = c.getInt(c.getColumnIndex("qualityControlForArticleStageId"));
					controlContainer.control.groupControlIds = (ArrayList) previousGroup.controlIds;
					if(((SparseArray) owner.data.controlStates).indexOfKey(controlId) < 0) {
						QualityCheckState qualityGroupManager = new QualityCheckState(defaultExecuted);

						// A new control state takes its group's validity; the group state is sure
						// to exist, as it was added above when the group started.
						qualityGroupManager.validity = ((QualityCheckState) ((SparseArray) owner.data.groupStates).get(groupId)).validity;
						((SparseArray) owner.data.controlStates).put(controlId, qualityGroupManager);
					}
				}

				// Closes the last group; with no rows there is no group at all and only the header
				// and note rows remain.
				if(previousGroup != null) {
					RecordItem groupContainer = new RecordItem(RecordItemType.GROUP_BOTTOM);
					groupContainer.group = previousGroup;
					results.add(groupContainer);
				}
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		// Aggiungo "note registrazione 2" se previsto.
		if(CompanyEnum.showQualityControlRecordNote2()) {
			results.add(new RecordItem(RecordItemType.RECORD_NOTE2));
		}

		// Aggiungo "note registrazione"
		results.add(new RecordItem(RecordItemType.RECORD_NOTE));

		return null;
	}

	@Override
	public final void onPostExecute(Void result) {
		((ArrayList) owner.data.items).clear();
		((ArrayList) owner.data.items).addAll(results);
		owner.loaded = true;
		owner.adapter.notifyDataSetChanged();
		// loaded was just set to true, so the progress bar hides and the list shows.
		owner.progressBar.setVisibility(owner.loaded ? View.GONE : View.VISIBLE);
		owner.recyclerView.setVisibility(owner.loaded ? View.VISIBLE : View.GONE);
	}

	public QualityControlLoader(QualityDialogFragment owner) {
		super();
		this.owner = owner;
	}
}
