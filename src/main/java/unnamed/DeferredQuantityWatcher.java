package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import it.mimedex.iriday.DeferredQuantityDialogFragment;

/**
 * The quantity field of the deferred-report quantity dialog: every edit is parsed into the
 * dialog's value, marks the field when unusable and re-checks the OK button.
 */
public final class DeferredQuantityWatcher implements TextWatcher {
    public final DeferredQuantityDialogFragment dialog;
    public final boolean integerOnly;

    public DeferredQuantityWatcher(DeferredQuantityDialogFragment dialog, boolean integerOnly) {
        this.dialog = dialog;
        this.integerOnly = integerOnly;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        dialog.lavoriState.restartExpiryTimer();
        QuantityValue value = new QuantityValue(editable.toString(), integerOnly);
        dialog.numberFormatter = value;
        dialog.quantityEditText.setError(value.isUsable() ? null : ErrorFormatter.getValidationError(value.status));
        dialog.updateConfirmEnabled();
    }
}
