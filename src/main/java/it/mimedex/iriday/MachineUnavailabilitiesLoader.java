/*
 * Loads, off the main thread, the unavailability periods of the owner fragment's machine that are
 * in force at the synchronised current time, then shows them in the owner's views. doInBackground
 * runs one raw SQL query through the content provider and fills the result's list with items and
 * its set with their ids. onPostExecute stores the result in the owner's store and shows either
 * the empty message or the list together with its status area.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.MachineUnavailabilityList;
import unnamed.TimeSync;
import unnamed.LoadState;
import unnamed.MachineUnavailability;

public final class MachineUnavailabilitiesLoader extends AsyncTask<Void, Void, Void> {

	public final MachineUnavailabilityEndingFragment owner;
	public final MachineUnavailabilityList result = new MachineUnavailabilityList();

	public MachineUnavailabilitiesLoader(MachineUnavailabilityEndingFragment owner) {
		super();

		this.owner = owner;
	}

	@Override
	public Void doInBackground(Void... params) {

		final MachineUnavailabilityList result = this.result;
		ContentResolver resolver = MyApplication.appContext.getContentResolver();

		// One timestamp serves both bounds: a period counts when it started at or before now and
		// has no end or ends after now, so a period ending exactly now is left out.
		long nowTimestamp = TimeSync.getTime();

		Cursor cursor = null;

		String pQuery = "SELECT" +
				" * " +
				" FROM tMachineUnavailabilities" +
				" WHERE MachineId = " + this.owner.model.machineId +
				" AND StartTimestamp <= " + nowTimestamp +
				" AND (EndTimestamp IS NULL OR EndTimestamp > " + nowTimestamp + ")" +
				" ORDER BY StartTimestamp";

		String query = pQuery;

		try {
			cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);

			if(cursor != null) {

				// Each row adds an item to result.first and its id to result.second; the set keeps
				// one copy of a repeated id, while the list keeps every row.
				while(cursor.moveToNext()) {

					MachineUnavailability item = new MachineUnavailability();
					((ArrayList) result.first).add(item);

					item.id = cursor.getInt(cursor.getColumnIndex("_id"));
					item.title = cursor.getString(cursor.getColumnIndex("Title"));
					item.description = cursor.getString(cursor.getColumnIndex("Description"));
					item.startTimestamp = cursor.getLong(cursor.getColumnIndex("StartTimestamp"));

					// A NULL end leaves endTimestamp unassigned for open-ended periods.
					if(!cursor.isNull(cursor.getColumnIndex("EndTimestamp"))) {
						item.endTimestamp = cursor.getLong(cursor.getColumnIndex("EndTimestamp"));
					}

					((HashSet) result.second).add(item.id);
				}
			}
		}
		finally {

			// The cursor is closed even if reading a column throws.
			if(cursor != null) {

				cursor.close();
			}
		}

		return null;
	}

	@Override
	public void onPostExecute(Void params) {
		MachineUnavailabilityEndingFragment owner = this.owner;
		owner.store.data = this.result;

		if(LoadState.EXECUTED == LoadState.NOT_EXECUTED) {

			owner.recyclerView.setVisibility(View.GONE);
			owner.statusLayout.setVisibility(View.GONE);
			owner.emptyView.setVisibility(View.GONE);
			owner.progressBar.setVisibility(View.VISIBLE);
		}
		else {

			// With at least one item, the adapter is notified and the status views are updated
			// before the list and status area become visible.
			if (((ArrayList) this.result.first).isEmpty()) {

				owner.progressBar.setVisibility(View.GONE);
				owner.recyclerView.setVisibility(View.GONE);
				owner.statusLayout.setVisibility(View.GONE);
				owner.emptyView.setVisibility(View.VISIBLE);
			}
			else {

				owner.adapter.notifyDataSetChanged();

				owner.updateStatusViews();

				owner.progressBar.setVisibility(View.GONE);
				owner.emptyView.setVisibility(View.GONE);
				owner.recyclerView.setVisibility(View.VISIBLE);
				owner.statusLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
