/*
 * Loads the machines of the owner fragment's machine scope from the content provider on a
 * background thread, then puts them into the fragment's list on the UI thread. doInBackground
 * builds a selection from owner.machineScopeId and the optional owner.expertiseAreaIds, queries
 * with the device locale, and fills the task's own machines list. onPostExecute copies that list
 * into owner.machines and notifies owner.listAdapter.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ActivityMachine;

public final class MachineLoader extends AsyncTask<Void, Void, Void> {
	public final MachineListFragment owner;
	public final ArrayList<ActivityMachine> machines = new ArrayList<>();

	@Override
	public final Void doInBackground(Void... params) {
		final String[] projection = new String[]{
				"vMachinesWrap._id AS _machineId", "vMachinesWrap.Code AS _machineCode",
				"tMachineTypes.IsAutomatic AS _machineIsAutomatic",
				"tMachineDescriptions.Description AS _machineDescription"};
		String selection = "tMachineTypesForMachineScopes.MachineScopeId = " +
				owner.machineScopeId;
		// With null or empty area ids no area filter is added, so every machine of the scope
		// matches; otherwise a machine passes if it has no area or its area is in the list.
		if(owner.expertiseAreaIds != null && owner.expertiseAreaIds.size() > 0) {
			selection = new StringBuilder(selection).append(
					" AND (vMachinesWrap.ExpertiseAreaId IS NULL OR vMachinesWrap.ExpertiseAreaId IN ")
					.append(DbUtils.formatIntList(owner.expertiseAreaIds))
					.append(" )")
					.toString();
		}

		final String orderBy = "Code";

		final ContentResolver cr = MyApplication.appContext.getContentResolver();
		Cursor c = null;
		// Locale.toString gives forms such as it_IT, sent to the provider as the locale query
		// parameter.
		final String localeForDatabase = Locale.getDefault().toString();
		Uri uri = IridayProvider.UriTarget.MACCHINE_PER_AMBITO.getUri()
				.buildUpon()
				.appendQueryParameter("locale",
									  localeForDatabase)
				.build();
		try {
			c = cr.query(uri, projection, selection, null, orderBy);
			if(c != null) {
				while(c.moveToNext()) {
					int machineId;
					String machineCode;
					boolean manual;
					machineId = c.getInt(c.getColumnIndex("_machineId"));
					machineCode = c.getString(c.getColumnIndex("_machineCode"));
					// Any non-zero IsAutomatic counts as automatic; only 0 makes the machine
					// manual.
					manual = c.getInt(c.getColumnIndex("_machineIsAutomatic")) == 0;
					c.getString(c.getColumnIndex("_machineDescription"));
					machines.add(new ActivityMachine(machineCode, machineId, manual));
				}
			}
		} finally {
			// Closing in finally releases the cursor even when a read throws.
			if(c != null) {
				c.close();
			}
		}

		return null;
	}

	@Override
	public final void onPostExecute(Void result) {
		// The owner's existing list object is cleared and refilled in place, then the adapter is
		// told to redraw.
		ArrayList<ActivityMachine> dest = owner.machines;
		dest.clear();
		dest.addAll(machines);
		owner.listAdapter.notifyDataSetChanged();
	}

	public MachineLoader(MachineListFragment owner) {
		super();
		this.owner = owner;
	}
}
