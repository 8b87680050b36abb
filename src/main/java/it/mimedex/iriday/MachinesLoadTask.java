/*
 * Loads the machines of the dialog's machine scope from the content provider on a background
 * thread, optionally narrowed to its expertise areas. Results accumulate in the machines list
 * during doInBackground. They are handed to the dialog only in onPostExecute, so the dialog's
 * option list and adapter are touched only on the UI thread.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.ActualActivity;
import unnamed.ViewInflater;

public final class MachinesLoadTask extends AsyncTask
{
	public final MachineSelectionDialogFragment screen;

	public final ArrayList machines;


	public MachinesLoadTask(MachineSelectionDialogFragment fragment)
	{
		machines = new ArrayList();

		this.screen = fragment;
	}

	@Override
	public final Object doInBackground(Object[] params)
	{

		{
			final String _machineId = "_machineId";
			final String _machineCode = "_machineCode";
			final String _machineIsAutomatic = "_machineIsAutomatic";
			final String _machineDescription = "_machineDescription";

			// Columns are aliased so the loop below can read them by fixed names, whichever joined
			// table they come from.
			String[] projection = new String[] { "vMachinesWrap" + '.' + "_id" + " AS " + _machineId,
					"vMachinesWrap" + '.' + "Code" + " AS " + _machineCode,
					"tMachineTypes" + '.' + "IsAutomatic" + " AS " + _machineIsAutomatic,
					"tMachineDescriptions" + '.' + "Description" + " AS " + _machineDescription };

			String selection = "tMachineTypesForMachineScopes" + '.' + "MachineScopeId" + " = " + screen.machineScopeId;

			{
				HashSet expertiseAreaIds = screen.expertiseAreaIds;
				if (expertiseAreaIds != null && expertiseAreaIds.size() > 0)
				{
					// Machines with a NULL expertise area always pass. For example, ids {3, 5}
					// keep rows whose ExpertiseAreaId is NULL or in the formatted list of 3 and 5.
					// An empty or null set adds no clause.
					selection += " AND (vMachinesWrap" + '.' + "ExpertiseAreaId IS NULL OR vMachinesWrap" + '.' +
							"ExpertiseAreaId IN " + DbUtils.formatIntList(screen.expertiseAreaIds) + " )";
				}
			}
			final String[] selectionArgs = null;

			final ContentResolver resolver = MyApplication.appContext.getContentResolver();

			String locale = Locale.getDefault().toString();

			String sortOrder = "Code";

			// The device's default locale string, such as it_IT, is sent as the locale query
			// parameter.
			Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.MACCHINE_PER_AMBITO.getUri(), "locale", locale);

			Cursor cursor = null;

			try
			{
				cursor = resolver.query(uri, ((String[]) projection), selection, ((String[]) selectionArgs), sortOrder);
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						int machineId = cursor.getInt(cursor.getColumnIndex(_machineId));
						String machineCode = cursor.getString(cursor.getColumnIndex(_machineCode));
						int isAutomatic = cursor.getInt(cursor.getColumnIndex(_machineIsAutomatic));
						String machineDescription = cursor.getString(cursor.getColumnIndex(_machineDescription));
						boolean isManual;
						// IsAutomatic 0 maps to manual; any other value counts as automatic.
						if (isAutomatic == 0)
						{
							isManual = true;
						}
						else
						{
							isManual = false;
						}

						machines.add(new ActualActivity.MachineItem(machineId, machineCode, machineDescription, isManual));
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

		return null;
	}

	@Override
	public final void onPostExecute(Object result)
	{
		// Clearing before adding replaces the options rather than appending, so rerunning the task
		// does not duplicate entries.
		ArrayList options = screen.options;
		options.clear();

		ArrayList allOptions = screen.options;
		allOptions.addAll(this.machines);

		screen.listAdapter.notifyDataSetChanged();
	}
}
