/*
 * Checks the quantity typed into one EditText after every edit. It first notifies the change
 * tracker and clears the old error. It then wraps the text in a QuantityValue and passes it to the
 * validator together with the current row, column and lot. Finally it shows either the value's own
 * error or, for a valid value above maxQuantity, a message chosen by operation type.
 */
package it.mimedex.iriday;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.StringRes;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;

import unnamed.ErrorFormatter;
import unnamed.QuantityValue;
import unnamed.ChangeTracker;
import unnamed.WorkRequestBuilder;

/**
 * {@link TextWatcher} that validates the quantity typed for a picking or return row.
 */
public final class QuantityTextWatcher implements TextWatcher {
    public final EditText editText;
    /**
     * Row, column, lot and limit are public and read on each edit, so values set after
     * construction take effect from the next change.
     */
    public int rowIndex;
    public int columnIndex;
    public Integer lotId;
    public BigDecimal maxQuantity;
    public final @StringRes int errorMessageRes;
    public final WorkRequestBuilder quantityValidator;
    public final ChangeTracker errorClearer;

    public QuantityTextWatcher(EditText editText,
                        PickingListDialog.OperationType operationType,
                        WorkRequestBuilder quantityValidator,
                        ChangeTracker errorClearer) {
        this.editText = editText;
        this.quantityValidator = quantityValidator;
        this.errorClearer = errorClearer;
        // PICKING gets the stock-shortage message; every other operation type gets the
        // return-quantity message.
        this.errorMessageRes = operationType == PickingListDialog.OperationType.PICKING
                ? R.string.error_stock_shortage
                : R.string.picking_list_dialog_stock_row_error_return_quantity_exceeds;
    }

    /**
     * Valida la quantità inserita e controlla che non superi il limite.
     *
     * @param editable the inserted text
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // The tracker is notified on every edit, before validation and even when the new text
        // turns out invalid.
        errorClearer.onChange();

        final EditText editText = this.editText;
        // Cleared first so that an error left by earlier text does not survive a correction.
        editText.setError(null);

        final QuantityValue quantityValue = new QuantityValue(editable.toString());
        quantityValidator.validate(rowIndex, columnIndex, lotId, quantityValue);
        // Validity is read only after the validator has seen the value.
        if (!quantityValue.isValid()) {
            editText.setError(ErrorFormatter.format(quantityValue.error));
        } else {
            final BigDecimal maxQuantity = this.maxQuantity;
            // Example: with maxQuantity 5, typing 7 shows the limit error, while 5 passes because
            // equal is allowed. A null limit skips this check.
            if (null != maxQuantity && quantityValue.value.compareTo(maxQuantity) > 0) {
                editText.setError(MyApplication.appContext.getString(errorMessageRes));
            }
        }
    }

    /**
     * Only afterTextChanged reacts to edits; the other two callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
