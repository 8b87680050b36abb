/*
 * A single TextWatcher class serves many screens. The kind chosen at construction decides which
 * type the untyped target is cast to and what each of the three text callbacks does. Most kinds
 * act in afterTextChanged: they restart an expiry or inactivity timer on the target, clear an
 * error, revalidate a quantity or rerun a search. Kind 5 submits keypad text that ends in a
 * newline and otherwise reschedules a delayed task. Kind 0 and kind 13 act in beforeTextChanged
 * and kind 6 in onTextChanged, and a target of the wrong type for its kind throws
 * ClassCastException on the first edit.
 */
package unnamed;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;


import it.mimedex.iriday.AutoCompleteTextViewCustom;
import it.mimedex.iriday.CustomIdDialogFragment;
import it.mimedex.iriday.DefNoteDialogFragment;
import it.mimedex.iriday.SessionFragment;
import it.mimedex.iriday.LocalSettingsActivity;
import it.mimedex.iriday.ModificaNotaDialogFragment;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.StoreMovementsFragment;
import it.mimedex.iriday.TicketsListFragment;
import it.mimedex.iriday.UseStockDialogFragment;
import it.mimedex.iriday.signature.SignatureActivity;

public final class MultiTextWatcher
        implements TextWatcher {

    /**
     * Selects the behaviour of every callback. afterTextChanged treats any value it does not list,
     * including 1 and anything above 14, as the stock-use dialog.
     */
    public final int kind;
    /**
     * Cast differently for each kind, so its runtime type must match the kind it is paired with.
     */
    public final Object target;

    public MultiTextWatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // Empty handlers for the events that a watcher kind ignores
    private final void beforeTextChangedCameraPicture(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedErrorText(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedNote(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedSettings(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedPinKeypad(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedPrintField(int start, int count, int after, CharSequence text) {
    }

    private final void afterTextChangedAutoComplete(Editable editable) {
    }

    private final void afterTextChangedPrintField(Editable editable) {
    }

    private final void afterTextChangedSearchView(Editable editable) {
    }

    private final void afterTextChangedBulkEntry(Editable editable) {
    }

    private final void beforeTextChangedDialogLauncher(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedSearchView(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedCustomId(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedDefNote(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedSignature(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedStoreMovements(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedTicketsList(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedUseStock(int start, int count, int after, CharSequence text) {
    }

    private final void onTextChangedAutoComplete(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedCameraPicture(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedErrorText(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedNote(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedSettings(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedPinKeypad(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedDialogLauncher(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedCustomId(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedDefNote(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedSignature(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedStoreMovements(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedBulkEntry(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedTicketsList(int start, int before, int count, CharSequence text) {
    }

    private final void onTextChangedUseStock(int start, int before, int count, CharSequence text) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0:
                return;
            // Kind 2 removes any error shown on the TextView as soon as the user edits its text.
            case 2:
                ((TextView) target).setError(null);
                return;
            case 3:
                ModificaNotaDialogFragment modificaNotaDialogFragment = (ModificaNotaDialogFragment) target;
                // Kind 3 postpones the session expiry on any edit in the note dialog; with no
                // session object, nothing happens.
                SessionFragment headlessTimerFragment = modificaNotaDialogFragment.lavoriState;
                if (headlessTimerFragment != null) {
                    headlessTimerFragment.scheduleExpiry();
                    return;
                }
                return;
            case 4:
                LocalSettingsActivity localSettingsActivity = (LocalSettingsActivity) target;
                // The null check covers only a missing target; otherwise every edit restarts the
                // inactivity timer.
                if (localSettingsActivity == null) {
                    return;
                }
                localSettingsActivity.resetInactivityTimer();
                return;
            case 5:
                PinKeypadDialogFragment pinKeypadDialogFragment = (PinKeypadDialogFragment) target;
                int defaultState = PinKeypadDialogFragment.DEFAULT_STATE;
                // Every edit drops all pending messages first, so only the timer started by the
                // latest change survives.
                Handler handler = pinKeypadDialogFragment.handler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages((Object) null);
                }
                String input = editable.toString();
                // Empty text or a missing callback stops here, after the pending tasks have been
                // cancelled.
                if (!input.isEmpty() && pinKeypadDialogFragment.callback != null) {
                    if (!input.endsWith("\n")) {
                        if (handler != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                            // Text with no newline yet starts a DelayedRefreshTask after
                            // badgeReadDelay; further typing keeps pushing this back.
                            handler.postDelayed(
                                new DelayedRefreshTask(pinKeypadDialogFragment, 1),
                                pinKeypadDialogFragment.badgeReadDelay);
                            return;
                        }
                        return;
                    }
                    // The field is cleared before validation. The clear re-enters this watcher
                    // with empty text, which only cancels pending tasks, while the captured input
                    // is kept.
                    editable.clear();
                    // Only the trailing newline is dropped; for example, "1234\n" is passed as
                    // "1234", with false as the second argument.
                    pinKeypadDialogFragment.callback.startPinValidation(input.substring(0, input.length() - 1), false);
                    return;
                }
                return;
            // Kinds 6, 7, 8 and 13 do nothing after a change; 6 and 13 act in the other callbacks.
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                // Kind 9 postpones the session expiry held by the custom-id dialog when that
                // dialog has one.
                SessionFragment headlessTimerFragment2 = ((CustomIdDialogFragment) target).lavoriController;
                if (headlessTimerFragment2 != null) {
                    headlessTimerFragment2.scheduleExpiry();
                    return;
                }
                return;
            case 10:
                DefNoteDialogFragment defNoteDialogFragment = (DefNoteDialogFragment) target;
                // Kind 10 postpones the session expiry held by the default-note dialog when that
                // dialog has one.
                SessionFragment headlessTimerFragment3 = defNoteDialogFragment.lavoriState;
                if (headlessTimerFragment3 != null) {
                    headlessTimerFragment3.scheduleExpiry();
                    return;
                }
                return;
            case 11:
                // Kind 11 restarts the signature activity's expiry timer when the dialog holds an
                // activity.
                SignatureActivity signatureActivity = ((SignatureDialogFragment) target).activity;
                if (signatureActivity != null) {
                    signatureActivity.resetExpiryTimer();
                    return;
                }
                return;
            case 12:
                StoreMovementsFragment storeMovementsFragment = (StoreMovementsFragment) target;
                // Kind 12 revalidates the quantity on every edit.
                storeMovementsFragment.validateQuantity();
                return;
            case 13:
                return;
            // Kind 14 reruns the ticket search on every change.
            case 14:
                ((TicketsListFragment) target).refreshSearch();
                return;
            default:
                // For the stock-use dialog, the session expiry is postponed when state exists, and
                // the quantity is revalidated in either case.
                UseStockDialogFragment useStockDialogFragment = (UseStockDialogFragment) target;
                if (useStockDialogFragment.state != null) {
                    useStockDialogFragment.state.scheduleExpiry();
                }
                useStockDialogFragment.validateQuantity();
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        boolean enabled;
        switch (kind) {
            case 0:
                // Kind 0 marks the auto-complete field's text as edited.
                AutoCompleteTextViewCustom autoCompleteTextView = (AutoCompleteTextViewCustom) target;
                // This class only ever sets the flag to true, and it does so before the change is
                // applied.
                autoCompleteTextView.textEdited = true;
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return;
            case 13:
                // Kind 13 flags a bulk entry when one change inserts more than one character; for
                // example, pasting "ABC" gives after = 3. The flag is raised only while the
                // preference is on, which it is by default, and a single typed character sets it
                // back to false.
                SelectionListener bulkEntryState = (SelectionListener) target;
                if (after > 1) {
                    enabled = android.preference.PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("storeMovementsInputBulkEntryDetectionEnabled", true);
                } else {
                    enabled = false;
                }
                bulkEntryState.enabled = enabled;
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return;
            case 6:
                ((PrintFieldHolder) target).editText.setError(null);
                return;
            case 7:
            default:
                return;
            case 8:
                // Kind 8 was the search view's own query watcher (library code); nothing here
                // creates it.
                return;
        }
    }
}
