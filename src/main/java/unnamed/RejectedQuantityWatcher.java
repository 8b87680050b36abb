/*
 * On each text change, tells the dialog something changed and stores the parsed quantity in the
 * shared CoverageState under the causal id, replacing any earlier one. It marks the field when the
 * value cannot be used, then re-runs the model's validation and hands the result to the dialog.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import it.mimedex.iriday.ScaricaPezziDialog;

/** Rejected pieces of one causal (single stage): stored by causal id, error shown on the field. */
public final class RejectedQuantityWatcher implements TextWatcher {
    public EditText editText;
    public CoverageState model;
    public ScaricaPezziDialog dialog;
    public int causalId;

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        dialog.onChange();
        QuantityValue quantity = new QuantityValue(editable.toString(), model.wholeNumbers);
        model.rejectedQuantities.put(causalId, quantity);
        // The error text is derived from the value's parse status.
        editText.setError(quantity.isUsable() ? null : ErrorFormatter.getValidationError(quantity.status));
        dialog.applyValidation(model.validate());
    }
}
