/*
 * Loads, in the background, the expertise areas allowed by the owning dialog's pin session, with
 * descriptions in the default locale. doInBackground fills results off the main thread through the
 * provider's raw-query URI. onPostExecute hands the list to the dialog, marks it loaded, refreshes
 * its adapter and replaces the progress bar with the list.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.Expertise;
import unnamed.ExpertiseAreaList;

public final class ExpertiseAreaLoadTask extends AsyncTask<Void, Void, Void>
{
	public final ExpertiseAreaDialogFragment owner;
	public final ExpertiseAreaList results;
	public final ContentResolver resolver;
	public final String locale;

	public ExpertiseAreaLoadTask(ExpertiseAreaDialogFragment owner)
	{
		results = new ExpertiseAreaList();
		resolver = MyApplication.appContext.getContentResolver();
		// Captured at construction, on the creating thread, in Locale.toString form such as en_US.
		locale = Locale.getDefault().toString();
		this.owner = owner;
	}

	@Override
	public final Void doInBackground(Void[] voidArr)
	{
		ArrayList<Expertise> arrayList = results.items;
		// Index 0 is always a null entry, placed ahead of all query rows.
		arrayList.add(0, null);
		// LEFT JOIN keeps areas that have no description in this locale, with a null description;
		// only ids in the session's detail set are returned, ordered by code and then id.
		String sql = ""
			+ "SELECT " +
			" _ea._id AS _expertiseAreaId , _ea.Code AS _expertiseAreaCode , _de.Description AS _expertiseAreaDescription" +
			" FROM tExpertiseAreas _ea" +
			" LEFT JOIN tExpertiseAreaDescriptions _de" +
			" ON _ea._id = _de._id AND _de.Locale = '" + this.locale + "'" +
			" WHERE _ea._id IN " + DbUtils.formatIntList((HashSet) owner.pinSession.pinState.menuData.details.items) +
			" ORDER BY _ea.Code, _ea._id" +
			"";
		Cursor c = null;
		try
		{
			c = resolver.query(
				IridayProvider.UriTarget.RAW_QUERY.getUri(),
				null,
				sql,
				null,
				null);

			if (c != null)
			{
				while(c.moveToNext())
				{
					Expertise item = new Expertise();
					arrayList.add(item);
					item.id = c.getInt(c.getColumnIndex("_expertiseAreaId"));
					item.code = c.getString(c.getColumnIndex("_expertiseAreaCode"));
					item.description = c.getString(c.getColumnIndex("_expertiseAreaDescription"));
				}
			}
		}
		finally
		{
			if (c != null) c.close();
		}

		return null;
	}

	@Override
	public final void onPostExecute(Void void1)
	{
		ExpertiseAreaDialogFragment fragment = this.owner;
		fragment.areaModel.items = results.items;
		fragment.loaded = true;
		fragment.adapter.refresh();
		// loaded was just set to true, so this always hides the progress bar and shows the list.
		fragment.progressBar.setVisibility(fragment.loaded ? View.GONE : View.VISIBLE);
		fragment.areaList.setVisibility(fragment.loaded ? View.VISIBLE : View.GONE);
	}


}
