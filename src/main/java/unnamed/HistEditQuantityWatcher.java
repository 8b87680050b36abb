package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.StoriaEditDialog;

/** Quantity field of StoriaEditDialog: keeps the typed quantity in the edit state, the piece counter label and the OK button in step with it. */
public final class HistEditQuantityWatcher implements TextWatcher {
    public EditText editText;
    public TextView counterTV;
    public HistoryEditState editState;
    public StoriaEditDialog dialog;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        dialog.onChange();
        editState.quantity = new QuantityValue(s.toString(), editState.quantity.integerOnly);
        editText.setError(editState.quantity.isUsable() ? null : ErrorFormatter.getValidationError(editState.quantity.status));
        if (editState.rfid && editState.quantityType == QuantityType.ARTICLE_STAGE_PRODUCED_QUANTITY) {
            // the piece counter with this event's quantity swapped for the typed one: counter 100, event 10, typed 15 gives 105
            StageQuantityItem event = (StageQuantityItem) editState.event;
            String total = "-";
            if (editState.quantity.isUsable()) {
                java.math.BigDecimal current = editState.quantity.isNullOrEmpty() ? event.quantity : editState.quantity.value;
                total = BigDecimalUtils.formatDecimal(event.pieceCount != null ? event.pieceCount.subtract(event.quantity).add(current) : current, null);
            }
            counterTV.setText(editText.getContext().getString(it.mimedex.iriday.mes.R.string.contapezzi).toLowerCase() + ": " + total);
        }
        if (dialog.confirmButton != null) {
            dialog.confirmButton.setEnabled(editState.canConfirm());
        }
    }
}
