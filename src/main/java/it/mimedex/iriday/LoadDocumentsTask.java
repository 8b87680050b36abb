/*
 * Loads the incoming delivery notes for the shipment check list off the main thread, then
 * publishes them to the list fragment. doInBackground creates a session for the current user,
 * builds one raw SQL query with a date cutoff and an optional search filter, and turns each row
 * into a ShipmentDocument. A second pass loads the document rows for all ids in one batch and
 * derives each document's check status from them. onPostExecute runs on the main thread: it hands
 * the session and the list to the fragment and its headless controller, then updates the subtitle,
 * the visibility of the progress bar, list and empty view, and the adapter.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AccountingDocumentTypology;
import unnamed.DocumentCheckState;
import unnamed.DocumentCheckStatus;
import unnamed.ShipmentDocument;
import unnamed.ShipmentsListState;
import unnamed.StringUtils;
import unnamed.ViewInflater;

/**
 * An AsyncTask whose background step only fills listData and session; nothing touches views until
 * onPostExecute.
 */
public final class LoadDocumentsTask extends AsyncTask {
    public final ShipmentsCheckListFragment fragment;
    /**
     * Replaced by Session.create in doInBackground; the instance created here is only what
     * onPostExecute would see if that step never ran.
     */
    public Session session = new Session();
    /**
     * Filled in the background; onPostExecute passes its day count and the items list reference
     * itself, not a copy, to the fragment's settingsStore.
     */
    public final ShipmentsListState listData = new ShipmentsListState();
    public final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
    public final String searchText;

    public LoadDocumentsTask(ShipmentsCheckListFragment shipmentsCheckListFragment, String str) {
        this.fragment = shipmentsCheckListFragment;
        Locale.getDefault().toString();
        this.searchText = str;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // The user id comes from the fragment's headless fragment, and the session's settings
        // supply the day window used below.
        this.session = Session.create(this.fragment.headlessFragment.getUserId());
        Integer days = this.session.settings.shipmentsCheckDays;
        ShipmentsListState listData = this.listData;
        listData.days = days;
        // An alias of listData.items, so every document added to entries is already part of the
        // result handed over in onPostExecute.
        ArrayList<ShipmentDocument> entries = listData.items;
        // The cutoff is an ISO yyyy-MM-dd string; with 7 days it is the date seven days before
        // today. Text comparison against EmissionDateString works because that format sorts in
        // date order. With no day count set the cutoff is empty, so every emission date passes.
        String minusDays = listData.days != null ? LocalDate.now().minusDays(listData.days.intValue()).toString() : "";
        String str = this.searchText;
        String searchFilter;
        // A null or empty search text adds no filter. Otherwise one LIKE pattern is tested against
        // both the emission number and the contact name, so either one matching keeps the
        // document.
        if (!TextUtils.isEmpty(str)) {
            String pattern = DbUtils.buildLikePattern(str, false);
            // The pattern is spliced into the SQL text exactly as buildLikePattern returns it,
            // with no quotes added here.
            searchFilter = " AND (_ad.EmissionNumber LIKE " + pattern + " OR _co.Name LIKE " + pattern + ")";
        } else {
            searchFilter = "";
        }
        // Incoming delivery notes of the last days, unchecked ones first
        String query = ViewInflater.concat(new StringBuilder(" SELECT  _ad._id, _ad.EmissionNumber, _ad.EmissionDateString, _ad.Note, _co.Name AS _contactName, IFNULL(_adtd.Description, _adt.Name) AS _accountingDocumentTypeDescription, _adc.IsCompleted, CASE WHEN _adc.IsCompleted = 1 THEN ")
                .append(DocumentCheckState.COMPLETED.id)
                .append(" WHEN EXISTS (SELECT 1 FROM tAccountingDocumentCheckRecords _adcr WHERE _adcr.AccountingDocumentId = _ad._id AND _adcr.SyncState <> 3) THEN ")
                .append(DocumentCheckState.CHECK_IN_PROGRESS.id).append(" ELSE ").append(DocumentCheckState.NOT_CHECKED.id)
                .append(" END AS _accountingDocumentCheckState FROM tAccountingDocuments _ad  LEFT JOIN tContacts _co ON _ad.ContactId = _co._id LEFT JOIN tAccountingDocumentTypes _adt ON _ad.AccountingDocumentTypeId = _adt._id LEFT JOIN tAccountingDocumentTypeDescriptions _adtd ON _adt._id = _adtd._id AND _adtd.Locale = '")
                .append(Locale.getDefault().toString())
                .append("' LEFT JOIN tAccountingDocumentChecks _adc ON _ad._id = _adc.AccountingDocumentId WHERE _ad.LocalTypology = ")
                .append(AccountingDocumentTypology.DELIVERY_NOTE_INCOMING.id).append(" AND _ad.EmissionDateString >= '").append(minusDays).append("'"),
                searchFilter, " ORDER BY _accountingDocumentCheckState ASC, _ad.EmissionDateString ASC");
        Cursor cursor = null;
        try {
            // The whole SQL statement travels as the selection argument of the provider's
            // raw-query URI; no projection or selection arguments are passed.
            cursor = this.contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
            // A null cursor leaves entries empty, and the task still goes on to the row pass and
            // the post step.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ShipmentDocument document = new ShipmentDocument();
                    // A placeholder status; the second pass below replaces it for every document
                    // once the rows are loaded.
                    document.checkStatus = DocumentCheckStatus.NOT_CHECKED;
                    entries.add(document);
                    document.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    document.emissionNumber = cursor.getString(cursor.getColumnIndex("EmissionNumber"));
                    // A date that cannot be parsed is logged and leaves emissionDate unset, but
                    // the document stays in the list.
                    try {
                        document.emissionDate = LocalDate.parse(cursor.getString(cursor.getColumnIndex("EmissionDateString")));
                    } catch (Exception e) {
                        ErrorLogger.saveException(e, true);
                    }
                    document.typeDescription = cursor.getString(cursor.getColumnIndex("_accountingDocumentTypeDescription"));
                    document.contactName = cursor.getString(cursor.getColumnIndex("_contactName"));
                    document.note = StringUtils.trimOrNull(cursor.getString(cursor.getColumnIndex("Note")));
                    DocumentCheckState.get(cursor.getInt(cursor.getColumnIndex("_accountingDocumentCheckState")));
                    // Only a stored value of exactly 1 counts as completed; this flag later feeds
                    // DocumentCheckStatus.get together with the rows.
                    document.completed = cursor.getInt(cursor.getColumnIndex("IsCompleted")) == 1;
                }
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The ids are collected in list order so the rows for all documents can be fetched with
        // one call instead of one query per document.
        ArrayList documentIds = new ArrayList<>();
        int size = entries.size();
        int i = 0;
        while (i < size) {
            Object entry = entries.get(i);
            i++;
            documentIds.add(Integer.valueOf(((ShipmentDocument) entry).id));
        }
        // The returned map is keyed by document id, and each value is that document's list of
        // rows.
        HashMap rowsByDocument = AccountingDocumentLoader.loadAccountingDocumentRows(this.contentResolver, documentIds);
        int size2 = entries.size();
        int j = 0;
        while (j < size2) {
            Object entry = entries.get(j);
            j++;
            ShipmentDocument document = (ShipmentDocument) entry;
            ArrayList rows = (ArrayList) rowsByDocument.get(document.id);
            // A document with no rows gets an empty list, so the two status helpers always receive
            // a non-null list.
            if (rows == null) {
                rows = new ArrayList<>();
            }
            // The status combines the rows with the completed flag. hasNotInDocumentQuantities is
            // derived from the same rows.
            document.checkStatus = DocumentCheckStatus.get(rows, document.completed);
            document.hasNotInDocumentQuantities = DocumentCheckStatus.hasNotInDocumentQuantities(rows);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        ShipmentsCheckListFragment shipmentsCheckListFragment = this.fragment;
        ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment controller = shipmentsCheckListFragment.headlessFragment;
        controller.movementData = this.session;
        // The loaded flag makes notifyLoaded fire once per controller, not on every reload.
        if (!controller.loaded) {
            controller.loaded = true;
            controller.notifyLoaded();
        }
        ShipmentsListState selectionState = shipmentsCheckListFragment.settingsStore;
        ShipmentsListState listData = this.listData;
        // The fragment's store takes the day count and the same items list that the background
        // step filled.
        selectionState.days = listData.days;
        selectionState.items = listData.items;
        if (!shipmentsCheckListFragment.loading) {
            shipmentsCheckListFragment.loading = true;
        }
        Integer days = listData.days;
        TextView subtitleView = shipmentsCheckListFragment.subtitleView;
        // Days is both the plural quantity and the format argument, so with 7 the plural form for
        // 7 is chosen and 7 is written into it. With no day count the subtitle is blank.
        subtitleView.setText(days != null
                ? subtitleView.getResources().getQuantityString(R.plurals.shipments_check_list_fragment_subtitle, days.intValue(), days)
                : "");
        // Once loading is true the progress bar is GONE; while it is false the bar stays VISIBLE.
        shipmentsCheckListFragment.progressBar.setVisibility(shipmentsCheckListFragment.loading ? View.GONE : View.VISIBLE);
        // Once loading is true (loaded), the progress bar hides. The list shows if there are items;
        // otherwise the empty view shows.
        shipmentsCheckListFragment.recyclerView.setVisibility(shipmentsCheckListFragment.loading && selectionState.items.size() > 0 ? 0 : 8);
        // 8 is View.GONE and 0 is View.VISIBLE. The empty view shows only when loading is true and
        // the list has no items, the exact opposite of the list's own condition.
        shipmentsCheckListFragment.emptyView.setVisibility(!shipmentsCheckListFragment.loading || selectionState.items.size() > 0 ? 8 : 0);
        shipmentsCheckListFragment.adapter.notifyDataSetChanged();
        // The fragment may already be detached, in which case getActivity returns null and
        // restoreProgress is skipped.
        ShipmentsCheckActivity shipmentsCheckActivity = (ShipmentsCheckActivity) shipmentsCheckListFragment.getActivity();
        if (shipmentsCheckActivity != null) {
            shipmentsCheckActivity.restoreProgress();
        }
    }
}
