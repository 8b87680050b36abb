/*
 * Loads the unavailabilities of the host fragment's machine that are active right now, then shows
 * them or an empty state. doInBackground builds a raw SQL statement from the machine id and the
 * synced clock and sends it to the provider's raw-query URI. Each row is read into a
 * MachineUnavailability, which goes into the result list, and its id into the id set.
 * onPostExecute runs on the UI thread: it hands the result object to the fragment's data buffer,
 * then switches between the empty view and the list with its status panel.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.MachineUnavailability;
import unnamed.MaintenanceTypeInfo;
import unnamed.TaskState;
import unnamed.TimeSync;

public final class MachineUnavailabilitiesTask extends AsyncTask<Void, Void, Void> {
	public final MachineUnavailabilityEndingFragment host;
	public final MaintenanceTypeInfo results;

	public MachineUnavailabilitiesTask(MachineUnavailabilityEndingFragment host) {
		this.results = new MaintenanceTypeInfo(11, (byte) 0);
		this.host = host;
	}

	@Override
	public Void doInBackground(Void[] params) {
		MaintenanceTypeInfo results = this.results;

		ContentResolver cr = MyApplication.appContext.getContentResolver();
		StringBuilder where = new StringBuilder();
		where.append("SELECT * ");
		where.append(" FROM ");
		where.append("tMachineUnavailabilities");
		where.append(" WHERE ");
		where.append("MachineId").append(" = ").append(this.host.viewModel.machineId);
		// The time is read once, so both bounds use the same instant. A row with StartTimestamp
		// 100 and EndTimestamp 200 matches at 150, but not at 200, since the end must be strictly
		// later; a NULL end counts as open-ended and always matches once started.
		long currentTime = TimeSync.getTime();
		where.append(" AND ").append("StartTimestamp");
		where.append(" <= ");
		where.append(currentTime);
		where.append(" AND ");
		where.append("(");
		where.append("EndTimestamp");
		where.append(" IS NULL OR ");
		where.append("EndTimestamp");
		where.append(" > ");
		where.append(currentTime);
		where.append(")");
		where.append(" ORDER BY ").append("StartTimestamp");
		Cursor cursor = null;
		try {
			// The whole statement travels as the selection argument of the RAW_QUERY URI, with no
			// projection or selection args.
			cursor = cr.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, where.toString(), null,null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MachineUnavailability unavailability = new MachineUnavailability();
					((ArrayList) results.unavailabilities).add(unavailability);
					unavailability.id = cursor.getInt(cursor.getColumnIndex("_id"));
					unavailability.title = cursor.getString(cursor.getColumnIndex("Title"));
					unavailability.description = cursor.getString(cursor.getColumnIndex("Description"));
					unavailability.startTimestamp = cursor.getLong(cursor.getColumnIndex("StartTimestamp"));
					// When EndTimestamp is NULL the field keeps its default value instead of
					// reading a column value.
					if(!cursor.isNull(cursor.getColumnIndex("EndTimestamp"))) {
						unavailability.endTimestamp = cursor.getLong(cursor.getColumnIndex("EndTimestamp"));
					}
					((HashSet) results.unavailabilityIds).add(unavailability.id);
				}
			}
		} finally {
			// The cursor is closed in finally, so it is released even if reading a column throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Void param) {
		this.host.dataBuffer.data = this.results;
		if (TaskState.EXECUTED == TaskState.NOT_EXECUTED) {
			host.recyclerView.setVisibility(View.GONE);
			host.statusLayout.setVisibility(View.GONE);
			host.emptyView.setVisibility(View.GONE);
			host.progressBar.setVisibility(View.VISIBLE);
		} else if(((ArrayList) this.results.unavailabilities).isEmpty()) {
			host.progressBar.setVisibility(View.GONE);
			host.recyclerView.setVisibility(View.GONE);
			host.statusLayout.setVisibility(View.GONE);
			host.emptyView.setVisibility(View.VISIBLE);
		} else {
			host.adapter.notifyDataSetChanged();
			host.updateStatusView();
			host.progressBar.setVisibility(View.GONE);
			host.emptyView.setVisibility(View.GONE);
			host.recyclerView.setVisibility(View.VISIBLE);
			host.statusLayout.setVisibility(View.VISIBLE);
		}
	}

}
