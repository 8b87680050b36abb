package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.StoriaEditDialog;

/** Quantity field of StoriaEditDialog: keeps the typed quantity in the edit state and the OK button in step with it. */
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
        editState.quantity = new QuantityValue(s.toString(), editState.quantity.integerOnly);
        editText.setError(editState.quantity.isUsable() ? null : editText.getContext().getString(it.mimedex.iriday.mes.R.string.edittext_error_valore_non_valido));
        if (dialog.confirmButton != null) {
            dialog.confirmButton.setEnabled(editState.canConfirm());
        }
    }
}
