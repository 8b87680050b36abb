/*
 * Builds a dialog of app release notes. Two raw JSON resources are parsed with Gson into release
 * models, merged and sorted, then flattened into a list of title, release and change rows. A
 * ChangeLogAdapter shows that list in a RecyclerView. A parsing failure is logged and keeps
 * whatever releases were read before it, so the dialog still opens with at least the title row.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import it.mimedex.iriday.mes.R;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.DebugLog;
import unnamed.StreamUtils;

public class ChangeLogDialogFragment extends DialogFragment {

	static {
		DebugLog.makeLogTag("ChangeLog");
	}

	public RecyclerView changeLogView;

	public ChangeLogDialogFragment() {
	}

	public ChangeLogDialogFragment(int i) {
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {

		final Activity activity = getActivity();
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		changeLogView = new RecyclerView(getActivity(), null);
		{
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
			changeLogView.setLayoutManager(layoutManager);
		}
		// Starts empty, so a failure on the first resource leaves an empty list rather than null;
		// a failure on the second keeps the first resource's releases.
		ArrayList<ChangeLogModels$JsonModel> releases = new ArrayList<>();

		try {
			final GsonBuilder gson = new GsonBuilder();
			// validates the date pattern before using it
			try {
				// Constructing a SimpleDateFormat throws IllegalArgumentException for a bad
				// pattern; the wrapped exception reaches the outer catch, so no JSON is parsed.
				new SimpleDateFormat("yyyy-MM-dd HH:mm");
			}
			catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("The date pattern 'yyyy-MM-dd HH:mm' is not valid", e);
			}
			gson.setDateFormat("yyyy-MM-dd HH:mm");
			final Gson jsonMapper = gson.create();
			final Type genericList = new TypeToken<ArrayList<ChangeLogModels$JsonModel>>() {
			}.getType();

			// Dates in the JSON must follow this pattern down to the minute, or Gson fails and the
			// catch below logs it.
			releases = (ArrayList<ChangeLogModels$JsonModel>)jsonMapper.fromJson(StreamUtils.readFully(getResources().openRawResource(R.raw.main_changelog)), genericList);
			releases.addAll((ArrayList<ChangeLogModels$JsonModel>)jsonMapper.fromJson(StreamUtils.readFully(getResources().openRawResource(R.raw.changelog)), genericList));
		}
		catch (Exception e) {
			ErrorLogger.saveException(e, true);
		}

		DateFormat sdf = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());

		final ArrayList<ChangeLogModels$ChangeLogItem> itemList = new ArrayList<>();
		itemList.add(new ChangeLogModels$ChangeLogItem(ChangeLogModels$ChangeLogItemType.TITLE));
		if (releases.size() > 0) {
			// Sorting uses the models' natural order, so releases from both resources are merged
			// into one sequence.
			Collections.sort(releases);
			for (ChangeLogModels$JsonModel release : releases) {
				final ChangeLogModels$ChangeLogItem releaseItem = new ChangeLogModels$ChangeLogItem(ChangeLogModels$ChangeLogItemType.RELEASE);
				itemList.add(releaseItem);
				releaseItem.version = release.version;
				// Formatted in the device locale's full date style and wrapped in parentheses.
				releaseItem.releaseDate = "(" + sdf.format(release.releaseDate) + ')';
				for (String change : release.changes) {
					final ChangeLogModels$ChangeLogItem changeItem = new ChangeLogModels$ChangeLogItem(ChangeLogModels$ChangeLogItemType.CHANGE);
					itemList.add(changeItem);
					changeItem.change = change;
				}
			}
		}

		final ChangeLogAdapter adapter = new ChangeLogAdapter();
		adapter.items = itemList;
		changeLogView.setAdapter(adapter);

		alertDialogBuilder.setView(changeLogView);

		alertDialogBuilder.setPositiveButton(R.string.ok, null);

		return alertDialogBuilder.create();
	}
}
