/*
 * Handles each edit of one causal's rejected-pieces field for one grouped stage. The text is
 * parsed into a QuantityValue and stored under the causal in the stage's HeadCoverage, which is
 * created on the first edit. The stage's total is then rebuilt from all its causals and shown, or
 * replaced by an error icon. Last, the whole model is validated and the result passed to the
 * dialog.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import it.mimedex.iriday.ScaricaPezziDialog;

/**
 * Rejected pieces of one causal for one grouped stage: stored in the stage's HeadCoverage, whose
 * total is recomputed and shown (or an error icon when an entry or the total is wrong).
 */
public final class StageRejectedQuantityWatcher implements TextWatcher {
    public EditText editText;
    public CoverageState model;
    public ScaricaPezziDialog dialog;
    public TextView totalRejectedView;
    public View errorView;
    public int stageId;
    public int causalId;

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        dialog.onChange();
        HeadCoverage head = model.headCoverages.get(stageId);
        if (head == null) {
            head = new HeadCoverage();
            model.headCoverages.put(stageId, head);
        }
        QuantityValue quantity = new QuantityValue(editable.toString(), false);
        // Replaces this causal's previous value, so the total always uses the latest text of every
        // field.
        head.rejectedQuantities.put(causalId, quantity);
        editText.setError(quantity.isUsable() ? null : ErrorFormatter.getValidationError(quantity.status));
        BigDecimal total = BigDecimal.ZERO;
        boolean usable = true;
        // Usability is checked across every causal of the stage, but only valid entries are added.
        // For example, entries "2" and "3" give a total of 5.
        for (int i = 0; i < head.rejectedQuantities.size(); i++) {
            QuantityValue entry = head.rejectedQuantities.valueAt(i);
            usable &= entry.isUsable();
            if (entry.isValid()) {
                total = total.add(entry.value);
            }
        }
        // The total is rebuilt from scratch on each edit instead of being adjusted by a
        // difference.
        head.total = new QuantityValue(total, false);
        if (usable && head.total.isValid()) {
            totalRejectedView.setText(BigDecimalUtils.formatDecimal(total, null));
            totalRejectedView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            if (!usable) {
                // One bad entry marks the total as failed even when the sum of the valid entries
                // parsed, so the model's validation sees it.
                head.total.status = ParseResult.ERRONEUS_PARSE_FAILED;
            }
            // INVISIBLE keeps the total's space, so the layout does not shift while the error icon
            // shows.
            totalRejectedView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
        // Runs after the head total is updated, so validation sees this edit.
        dialog.applyValidation(model.validate());
    }
}
