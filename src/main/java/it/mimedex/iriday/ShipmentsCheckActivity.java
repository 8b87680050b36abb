/*
 * Runs the shipments check flow, where a document list, a document's rows, a records history and
 * several dialogs take turns in one container. A headless fragment, found by tag or newly created,
 * holds the Session built from the intent's userId and loginExpiration. It also holds the current
 * DocumentTotals, a loaded flag and the camera picked from saved preferences. onDialogResult
 * routes each result by its reference number to the fragment registered under the matching tag,
 * and first calls scheduleExpiry. When the user changes, the fragment in the container reloads its
 * data; when a document is missing, showNotFoundError clears it, closes its dialogs, goes back to
 * the list and shows an alert.
 */
package it.mimedex.iriday;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import it.mimedex.iriday.mes.R;
import unnamed.ColorIds;
import unnamed.AttentionDialogFragment;
import unnamed.DocumentTotals;
import unnamed.DebugLog;
import unnamed.LoadState;

public class ShipmentsCheckActivity extends BaseMesActivity {
    public static class ShipmentsCheckHeadlessFragment extends SessionFragment {
        static {
            DebugLog.makeLogTag("ShipmentsHeadless");
        }
        /**
         * Once true, restoreProgress shows the session's user on each resume and from
         * notifyLoaded.
         */
        public boolean loaded = false;
        /**
         * Reset to null by showNotFoundError when the open document no longer exists.
         */
        public DocumentTotals documentState;

        /**
         * Set by loadCameraSettings: 0 for the back camera, 1 for the front one, -1 when neither
         * is saved.
         */
        public int cameraType;
        public int cameraId;

        @Override
        public final int getLoginExpiration() {
            // Reads the session built in onCreate, so it needs onCreate to have run.
            return movementData.settings.loginExpirationSeconds;
        }

        public Session movementData;

        /** The first load is done: the activity shows the session's user. */
        public final void notifyLoaded() {
            ShipmentsCheckActivity activity = (ShipmentsCheckActivity) getActivity();
            if (activity != null) activity.restoreProgress();
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            int userId = getArguments().getInt("userId");
            // Falls back to 60 when the intent carries no loginExpiration.
            int loginExpiration = getArguments().getInt("loginExpiration", 60);
            movementData = new Session(userId, null, null, loginExpiration);

            loadCameraSettings();
        }

        public final void loadCameraSettings() {
            // The back camera wins over the front one; e.g. with no backCameraId and frontCameraId
            // 1 the result is type 1, id 1, and with neither saved it is -1, -1.
            cameraType = -1;
            SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("cameraPrefs", Context.MODE_PRIVATE);
            cameraId = prefs.getInt("backCameraId", -1);
            if (cameraId != -1) cameraType = 0;
            else {
                cameraId = prefs.getInt("frontCameraId", -1);
                if (cameraId != -1) cameraType = 1;
            }
        }
    }

    public ShipmentsCheckHeadlessFragment headlessFragment;
    public View progressBar;

    @Override
    public final void onDataChanged(boolean userChanged) {
        if (userChanged) {
            // Only a user change triggers a reload, and the tag of the fragment in the container
            // chooses which reload runs; any other tag is ignored.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                String tag = fragment.getTag();
                if ("ShipmentsCheckListFragment".equals(tag)) {
                    ShipmentsCheckListFragment f = (ShipmentsCheckListFragment) fragment;
                    f.restartSearch();
                }
                else if ("ShipmentsCheckDocumentFragment".equals(tag)) {
                    ShipmentsCheckDocumentFragment f = (ShipmentsCheckDocumentFragment) fragment;
                    f.reloadRows();
                }
                else if ("ShipmentsCheckRecordsHistoryFragment".equals(tag)) {
                    // The records-history tag is held by a ShipmentsCheckHistoryFragment, so the
                    // cast uses that class.
                    ShipmentsCheckHistoryFragment f = (ShipmentsCheckHistoryFragment) fragment;
                    f.reloadRecords();
                }
            }
        }
    }

    @Override
    public final SessionFragment getSessionState() {
        return headlessFragment;
    }

    public final void showNotFoundError() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        // Nothing to do when the list is already the root screen with an empty back stack.
        if (fm.getBackStackEntryCount() == 0 && fragment != null && "ShipmentsCheckListFragment".equals(fragment.getTag())) return;

        headlessFragment.documentState = null;
        // Every dialog that could be open over the document is dismissed, so none stays on screen
        // above the list.
        String[] tags = new String[] { "ShipmentsCheckRecordDialogFragment", "ShipmentsCheckNoteDialogFragment",
                "ShipmentsCheckArticleSearchDialogFragment", "ShipmentsCheckDisplayUnitSelectDialogFragment",
                "ShipmentsCheckIncompatibleRowsDialogFragment" };
        for (String tag : tags) {
            fragment = fm.findFragmentByTag(tag);
            if (fragment instanceof DialogFragment) ((DialogFragment) fragment).dismiss();
        }

        // torna alla prima voce del back stack
        FragmentManager backStack = getFragmentManager();
        if (backStack.getBackStackEntryCount() > 0) {
            // Popping the first entry inclusively empties the whole stack; e.g. with
            // list→document→history, both entries go and the list shows again.
            backStack.popBackStack(backStack.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Applies the pop at once, so the alert is shown over the list rather than before the
        // screens are removed.
        fm.executePendingTransactions();
        AttentionDialogFragment alert = new AttentionDialogFragment(0);
        Bundle alertArgs = new Bundle();
        alertArgs.putString("messaggio", getString(R.string.shipments_check_activity_document_not_found));
        alert.setArguments(alertArgs);
        alert.show(getFragmentManager(), "AttenzioneDialogFragment");
    }

    public final void restoreProgress() {
        if (headlessFragment.loaded) showUser(headlessFragment.movementData.user);
    }

    @Override
    public final void onDialogResult(int dialogReference, int result, Bundle args) {
        switch (dialogReference) {
            case 1: { // ShipmentsCheckRecordDialogFragment
                headlessFragment.scheduleExpiry();
                FragmentManager fm = getFragmentManager();
                Fragment fragment = fm.findFragmentByTag("ShipmentsCheckRecordDialogFragment");

                // A dialog no longer added, or a different fragment under this tag, gets nothing.
                if (fragment instanceof ShipmentsCheckRecordDialogFragment && fragment.isAdded()) {
                    ShipmentsCheckRecordDialogFragment f = (ShipmentsCheckRecordDialogFragment) fragment;
                    // Result 1 means the user confirmed.
                    boolean saved = (result == 1);
                    String syncKey = args != null ? args.getString("recordSyncKey") : null;
                    // onChange runs for every result, confirmed or not, before the deletion check.
                    f.onChange();
                    // The confirmed deletion is applied only when its sync key matches the record
                    // the dialog holds and the dialog's load is FINALIZED. A result that belongs
                    // to another record is ignored.
                    if (saved && f.activityState != null && TextUtils.equals(syncKey, f.documentTotals.recordSyncKey) &&
                            f.executionState == LoadState.FINALIZED) {
                        // A null id from activityState skips the deletion.
                        Integer recordId = f.activityState.getUserId();
                        if (recordId != null) {
                            // The outcome of deleteDocumentCheck is handed back to the dialog for
                            // display.
                            f.handleSaveResult(AccountingDocumentSync.deleteDocumentCheck(f.documentTotals, recordId));
                        }
                    }
                }
                break;
            }
            case 2: { // ShipmentsCheckRecordsHistoryFragment
                headlessFragment.scheduleExpiry();
                FragmentManager fm = getFragmentManager();
                Fragment fragment = fm.findFragmentByTag("ShipmentsCheckRecordsHistoryFragment");
                if (fragment instanceof ShipmentsCheckHistoryFragment && fragment.isAdded()) {
                    ShipmentsCheckHistoryFragment f = (ShipmentsCheckHistoryFragment) fragment;
                    // A new history load starts only on result 1 with arguments, while the
                    // fragment is resumed and its selection is still null, so a second result
                    // cannot start another load over the one already in selection.
                    if (result == 1 && args != null && f.isResumed() && f.selection == null) {
                        String syncKey = args.getString("recordSyncKey");
                        int articleId = args.getInt("articleId");
                        int displayUnitId = args.getInt("displayUnitId");
                        boolean completed = args.getBoolean("isUnexpectedArticle");
                        f.selection = new RecordHistoryLoadTask(f, syncKey, articleId, displayUnitId, completed);
                        f.selection.execute();
                    }
                }
                break;
            }
            case 3: { // ShipmentsCheckDocumentFragment
                headlessFragment.scheduleExpiry();
                FragmentManager fm = getFragmentManager();
                Fragment fragment = fm.findFragmentByTag("ShipmentsCheckDocumentFragment");
                if (fragment instanceof ShipmentsCheckDocumentFragment && fragment.isAdded()) {
                    ShipmentsCheckDocumentFragment f = (ShipmentsCheckDocumentFragment) fragment;
                    if (args != null) {
                        boolean completed = result == 1;
                        int attributeReference = args.getInt("accountingDocumentId");
                        // The document is marked completed only on result 1 and only when the id
                        // in the result matches the shown document.
                        if (completed && attributeReference == f.documentId) f.setCompleted(true);
                    }
                }
                break;
            }
            default:
                super.onDialogResult(dialogReference, result, args);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorIds.configureWindow(getWindow());
        setContentView(R.layout.activity_shipments_check);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        ColorIds.applyWindowInsets(findViewById(R.id.standardActivityHeaderLayout));
        bindViews();

        progressBar = findViewById(R.id.progressBar);

        FragmentManager fm = getFragmentManager();
        headlessFragment = (ShipmentsCheckHeadlessFragment) fm.findFragmentByTag("ShipmentsCheckHeadless");

        if (headlessFragment == null) {
            headlessFragment = new ShipmentsCheckHeadlessFragment();
            headlessFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction()
                    .add(headlessFragment, "ShipmentsCheckHeadless")
                    .commit();
        }

        // An empty container means a fresh start, so the list is added under the tag that
        // onDataChanged and showNotFoundError look for; the progress bar is hidden in both
        // branches.
        if (fm.findFragmentById(R.id.container) == null) {
            progressBar.setVisibility(View.GONE);
            ShipmentsCheckListFragment listFragment = new ShipmentsCheckListFragment();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, listFragment, "ShipmentsCheckListFragment");
            transaction.commit();
        }
        else progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Shows the user again after a resume once the first load has finished.
        restoreProgress();
    }
}
