package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import it.mimedex.iriday.ScaricaPezziDialog;

/**
 * The produced quantity of the pieces dialog: stored as the state's progress; the grouped rows
 * redraw their share of it.
 */
public final class ProducedQuantityWatcher implements TextWatcher {
    public EditText editText;
    public CoverageState model;
    public ScaricaPezziDialog dialog;

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        dialog.onChange();
        // A changed quantity is checked afresh: the warning given for the previous one is dropped.
        if (model.warning != null) {
            model.warning = null;
            if (!dialog.recyclerView.isComputingLayout()) {
                dialog.adapter.notifyWarningChanged(model.model.rowCount);
            }
        }
        QuantityValue quantity = new QuantityValue(editable.toString(), model.wholeNumbers);
        model.progress = quantity;
        editText.setError(quantity.isUsable() ? null : ErrorFormatter.getValidationError(quantity.status));
        ArticleStageModel loaded = model.model;
        if (loaded != null && !loaded.groupedStages.isEmpty() && !dialog.recyclerView.isComputingLayout()) {
            dialog.adapter.notifyItemRangeChanged(loaded.groupedStartIndex, loaded.groupedStages.size(), ScaricaPezziPayload.MULTIPLIED_QUANTITY);
        }
        dialog.applyValidation(model.validate());
    }
}
