/*
 * Loads the visible stop causals for the current locale from the content provider on a background
 * thread, then hands them to the owning dialog fragment on the main thread. doInBackground builds
 * a StopCausalList with one CAUSAL item per row, in the query's sort order, and appends a single
 * NOTE item at the end. onPostExecute installs that list in the host's StopCausalState and applies
 * the automatic selection only when the state has none. It then marks the host loaded and
 * refreshes its view.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.StopCausalState;
import unnamed.StopCausalList;
import unnamed.StopCausal;
import unnamed.StopCausalListItem;
import unnamed.StopCausalListItemType;

public final class CausalLoadTask extends AsyncTask<Void, Void, Void> {

    public final StopCausalDialogFragment host;
    public final StopCausalList causals = new StopCausalList();
    public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
    /**
     * Captured when the task is constructed, in Locale.toString form such as "it_IT", and sent as
     * the locale query parameter of the causal URI.
     */
    public final String locale = Locale.getDefault().toString();
    /**
     * Written in doInBackground only when the query returns exactly one causal, and read back in
     * onPostExecute.
     */
    public StopCausal selectedCausal;

    public CausalLoadTask(final StopCausalDialogFragment host) {
        this.host = host;
    }

    @Override
    public final Void doInBackground(final Void... voids) {

        final ArrayList<StopCausalListItem> items = new ArrayList<>();
        // The list is attached before the query, so causals.items is the same object that receives
        // the NOTE item at the end, even when the query yields no cursor.
        causals.items = items;
        final Uri uri = IridayProvider.UriTarget.STOP_CAUSALS_FOR_LANGUAGE.getUri().buildUpon().appendQueryParameter("locale", locale).build();
        final String[] projection = {
                "tStopCausals._id",
                "tStopCausals.Code",
                "tStopCausals.IsNoteRequired",
                "tStopCausalDescriptions.Causal"
        };
        // Ordino prima per descrizione (localizzata), poi per codice, poi per id.
        final String sortOrder = "tStopCausalDescriptions.Causal, tStopCausals.Code, tStopCausals._id";
        final String selection = "tStopCausals.IsHidden = 0";
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    uri,
                    projection,
                    selection,
                    null,
                    sortOrder
            );
            if (cursor != null) {
                // Auto-selection applies only to a single-row result: with 1 row that causal
                // becomes selectedCausal, and with 0 or 3 rows nothing is selected. The flag is
                // cleared after the first row.
                boolean selectCausal = cursor.getCount() == 1;
                while (cursor.moveToNext()) {
                    final StopCausalListItem item = new StopCausalListItem(StopCausalListItemType.CAUSAL);
                    ((ArrayList) causals.items).add(item);
                    item.value = new StopCausal();
                    if (selectCausal) {
                        selectedCausal = (StopCausal) item.value;
                        selectCausal = false;
                    }
                    ((StopCausal) item.value).id = cursor.getInt(cursor.getColumnIndex("_id"));
                    causals.causalIds.add(((StopCausal) item.value).id);
                    ((StopCausal) item.value).description = cursor.getString(cursor.getColumnIndex("Causal"));
                    // A causal with no description in the requested language falls back to its
                    // code.
                    if (((StopCausal) item.value).description == null)
                        ((StopCausal) item.value).description = cursor.getString(cursor.getColumnIndex("Code"));
                    ((StopCausal) item.value).isNoteRequired = cursor.getInt(cursor.getColumnIndex("IsNoteRequired")) == 1;
                }
            }
        }
        finally {
            // Closing in finally releases the cursor even if reading a column throws.
            if (cursor != null)
                cursor.close();
        }

        // The NOTE item is always appended after every causal, so it is the last item, including
        // when there are no causals.
        items.add(new StopCausalListItem(StopCausalListItemType.NOTE));

        return null;
    }

    @Override
    public final void onPostExecute(final Void aVoid) {
        final StopCausalState stopCausalState = host.stopCausalState;
        stopCausalState.causalList = causals;
        // A selection already present in the state wins over the automatic single-causal choice.
        if (stopCausalState.selectedCausal == null && selectedCausal != null)
            stopCausalState.selectedCausal = selectedCausal;
        // loaded is set before refreshView so the refresh sees the finished state.
        host.loaded = true;
        host.refreshView();
    }
}
