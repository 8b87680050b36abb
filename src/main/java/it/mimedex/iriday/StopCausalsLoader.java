/*
 * Loads the machine-stop causals that are not hidden, for the device locale, through the content
 * provider, and hands them to a DeferredPopup. doInBackground fills the shared ObserverSet with
 * one CAUSAL StopItem per row plus a final NOTE row, and records a preselected causal when exactly
 * one exists. onPostExecute runs on the main thread after that, publishes the list to the owner,
 * keeps any selection the owner already has, marks the causals as loaded and refreshes the owner.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.ConfigEntry;
import unnamed.ObserverSet;
import unnamed.StopItem;
import unnamed.StopItemType;

/**
 * AsyncTask che carica le causali di fermo macchina dal DB
 */
public final class StopCausalsLoader extends AsyncTask<Void, Void, Void> {
    public final String locale;
    public final DeferredPopup owner;
    /**
     * Its items list and ids set are replaced at the start of doInBackground, so each run starts
     * empty.
     */
    public final ObserverSet causalCollection = new ObserverSet(15);
    public final ContentResolver resolver = MyApplication.instance.getContentResolver();
    public ConfigEntry selectedCausal;

    public StopCausalsLoader(DeferredPopup owner) {
        this.owner = owner;
        // The locale is read once at construction, for example "it_IT", and later sent as the
        // locale query parameter.
        this.locale = Locale.getDefault().toString();
    }

    @Override
    public final Void doInBackground(Void... params) {
        ArrayList<StopItem> causalCollection = new ArrayList<>();
        this.causalCollection.items = causalCollection;
        this.causalCollection.ids = new HashSet<>();

        Uri uri = IridayProvider.UriTarget.STOP_CAUSALS_FOR_LANGUAGE.getUri().buildUpon()
                .appendQueryParameter("locale", locale).build();
        String[] projection = new String[]{
                "tStopCausals._id",
                "tStopCausals.Code",
                "tStopCausals.IsNoteRequired",
                "tStopCausalDescriptions.Causal"
        };
        String causalSelection = "tStopCausals.IsHidden = 0";
        // Rows are sorted by localized description, then by code, then by id, so causals with the
        // same description keep a fixed order.
        String causalOrderBy = "tStopCausalDescriptions.Causal, tStopCausals.Code, tStopCausals._id";
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, causalSelection, null, causalOrderBy);
            if (cursor != null) {
                // con una sola causale, questa viene preselezionata
                boolean selectSingleCausal = cursor.getCount() == 1;
                StopItem causalRow;
                while (cursor.moveToNext()) {
                    causalRow = new StopItem(StopItemType.CAUSAL);
                    causalCollection.add(causalRow); //aggiunge row

                    ConfigEntry causal = new ConfigEntry();  //crea entry
                    causalRow.causal = causal;
                    if (selectSingleCausal) {
                        selectSingleCausal = false;
                        selectedCausal = causal;
                    }

                    //chiave della collezione
                    causal.priority = cursor.getInt(cursor.getColumnIndex("_id"));
                    ((HashSet) this.causalCollection.ids).add(causal.priority);
                    // When there is no description for the locale the label falls back to the
                    // causal's code.
                    causal.label = cursor.getString(cursor.getColumnIndex("Causal"));
                    if (causal.label == null)
                        causal.label = cursor.getString(cursor.getColumnIndex("Code"));
                    // IsNoteRequired is stored in enabled, which is true only for the value 1.
                    causal.enabled = (cursor.getInt(cursor.getColumnIndex("IsNoteRequired")) == 1);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The NOTE row is appended even when the cursor is null or empty, so the list always ends
        // with exactly one note row.
        causalCollection.add(new StopItem(StopItemType.NOTE));
        return null;
    }

    @Override
    public final void onPostExecute(Void ignored) {
        owner.causalState.causals = causalCollection;
        // A selection already made on the owner wins; the loader's single-causal preselection
        // fills only an empty slot.
        if (owner.causalState.selectedCausal == null && selectedCausal != null)
            owner.causalState.selectedCausal = selectedCausal;
        owner.causalsLoaded = true;
        owner.refresh();
    }
}
