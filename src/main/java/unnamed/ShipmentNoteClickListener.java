/*
 * Click handler for a shipment check note dialog that, depending on mode, either switches the
 * dialog into note editing or saves the edited note. Saving first compares the trimmed text with
 * the note the dialog was opened with. Then, inside DatabaseHelper.lock, it compares the text with
 * the stored document's note and, if they differ, writes the note, timestamp and user through
 * AccountingDocumentSync. The save result then decides among a sync, a refresh of the open
 * document fragment and dismissal, a not-found error, or an error alert.
 */
package unnamed;

import it.mimedex.iriday.MainSync;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import it.mimedex.iriday.AccountingDocumentSync;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.ShipmentCheckNoteDialog;
import it.mimedex.iriday.ShipmentsCheckActivity;
import it.mimedex.iriday.ShipmentsCheckDocumentFragment;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class ShipmentNoteClickListener implements View.OnClickListener {

    /**
     * 0 selects edit mode; any other value selects saving.
     */
    public final byte mode;
    public final ShipmentCheckNoteDialog fragment;

    public ShipmentNoteClickListener(final ShipmentCheckNoteDialog fragment, final byte mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: // enter edit mode
                fragment.onChange();
                fragment.editMode = true;
                fragment.updateViewVisibility();
                // Places the cursor after the last character, so typing continues the existing
                // note.
                fragment.noteEditText.setSelection(fragment.noteEditText.getText().length());
                final InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // With no input method service the keyboard is not shown, but editing still
                // proceeds.
                if (imm != null)
                    imm.showSoftInput(fragment.noteEditText, InputMethodManager.SHOW_IMPLICIT);
                fragment.updateConfirmButton();
                break;
            default: // save the notes
                fragment.onChange();
                final ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment callback = fragment.callback;
                // Without a callback or a user id the click does nothing and the dialog stays
                // open.
                if (callback != null) {
                    final Integer userId = callback.getUserId();
                    if (userId != null) {
                        final int documentId = fragment.getArguments().getInt("accountingDocumentId");
                        final String text = ShipmentCheckNoteDialog.trimToNull(fragment.noteEditText.getText().toString());
                        final String originalValue = ShipmentCheckNoteDialog.trimToNull(fragment.getArguments().getString("notes"));
                        // Both sides pass through trimToNull. Text that then compares equal counts
                        // as unchanged and only closes the dialog, without touching the database.
                        if (TextUtils.equals(text, originalValue))
                            fragment.dismiss();
                        else
                        {
                            final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
                            // Text that isBlank accepts becomes null, which later writes a NULL
                            // Notes column; other text is trimmed.
                            final String notes = StringUtils.isBlank(text) ? null : text.trim();
                            SaveResult result;
                            // The stored note is read, compared and rewritten while holding
                            // DatabaseHelper.lock, so other holders of the lock cannot change it
                            // between the check and the write.
                            synchronized (DatabaseHelper.lock) {
                                final GroupControlSummary document = AccountingDocumentSync.findCheck(contentResolver, documentId);
                                // The stored note may differ from the dialog's original argument,
                                // so this comparison against the database decides whether anything
                                // is written. A missing document compares as a null note.
                                if (TextUtils.equals(document != null ? document.notes : null, notes)) {
                                    result = SaveResult.NOTHING_TO_SAVE;
                                } else {
                                    final ArrayList operations = new ArrayList<>();
                                    // Incremented only when a write will be attempted, then passed
                                    // to addCheckOps as the transaction id of these operations.
                                    final long transactionId = DatabaseHelper.incrementActualDbVersion();
                                    final long timestamp = TimeSync.getTime();
                                    final ContentValues values = new ContentValues();
                                    if (notes == null)
                                        values.putNull("Notes");
                                    else
                                        values.put("Notes", notes);
                                    // The same timestamp is stored here and passed to
                                    // addCheckOps, keeping both in step.
                                    values.put("NotesUpdatedTimestamp", Long.valueOf(timestamp));
                                    values.put("NotesUpdatedUserId", userId);
                                    AccountingDocumentSync.addCheckOps(operations, documentId, document, values, userId, timestamp, transactionId);
                                    result = AccountingDocumentSync.applyOperations(contentResolver, operations, documentId, null);
                                }
                            }
                            // Sync starts only after the lock is released, and only when the write
                            // actually saved.
                            if (result == SaveResult.SAVED)
                                new MainSync().syncNow();
                            switch (result) {
                                case SAVED:
                                case NOTHING_TO_SAVE:
                                    if (fragment.getFragmentManager() != null) {
                                        final Fragment target = fragment.getFragmentManager().findFragmentByTag("ShipmentsCheckDocumentFragment");
                                        // Only a found, added fragment with a live view is
                                        // refreshed: its model gets the check re-read from the
                                        // database, then its buttons and rows are redrawn.
                                        if (target instanceof ShipmentsCheckDocumentFragment && target.isAdded() && target.getView() != null) {
                                            ((ShipmentsCheckDocumentFragment) target).model.listener = AccountingDocumentSync.findCheck(MyApplication.appContext.getContentResolver(), ((ShipmentsCheckDocumentFragment) target).documentId);
                                            ((ShipmentsCheckDocumentFragment) target).updateButtons();
                                            ((ShipmentsCheckDocumentFragment) target).reloadRows();
                                        }
                                    }
                                    // Also reached for NOTHING_TO_SAVE, so an unchanged stored
                                    // note still closes the dialog.
                                    fragment.dismiss();
                                    break;
                                case DOCUMENT_NOT_FOUND:
                                    // A not-found result leaves the dialog open and reports
                                    // through the activity, if it is still attached.
                                    final ShipmentsCheckActivity activity = (ShipmentsCheckActivity) fragment.getActivity();
                                    if (activity != null)
                                        activity.showNotFoundError();
                                    break;
                                default:
                                    // Any other result keeps the dialog open and shows a save
                                    // error alert.
                                    AlertHelper.show(fragment.getActivity(), R.string.errore, R.string.shipments_check_note_dialog_save_error);
                                    break;
                            }
                        }
                    }
                }
                break;
        }
    }
}
