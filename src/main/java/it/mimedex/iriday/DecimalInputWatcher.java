/*
 * Validates the text of a decimal EditText after every edit. It notifies the ChangeTracker, clears
 * the previous error, parses the text into a MoneyAmount and checks it against precision, scale
 * and fieldIndex. It then shows either the amount's own error message or the maxErrorMessageId
 * string. sanitizer, parser and editText must be assigned before the first edit, because they are
 * used here without null checks.
 */
package it.mimedex.iriday;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import unnamed.ChangeTracker;
import unnamed.MoneyAmount;
import unnamed.PickingState;

public final class DecimalInputWatcher implements TextWatcher {

    public int precision;
    public int scale;
    public Integer fieldIndex;
    public int maxErrorMessageId;
    public BigDecimal maxValue;
    public ChangeTracker sanitizer;
    public PickingState parser;
    public EditText editText;

    @Override public void beforeTextChanged(CharSequence upstream, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence upstream, int start, int before,int count) {}

    @Override public void afterTextChanged(Editable editable) {
        sanitizer.onChange();
        TextView editText = this.editText;
        editText.setError(null);
        MoneyAmount bv = new MoneyAmount(editable.toString(), false);
        parser.validate(precision, scale, fieldIndex, bv);
        if (!bv.isValid()) {
            editText.setError(MoneyAmount.messageOf(bv.errorCode));
            return;
        }
        // The maximum is checked only when maxValue is set and the amount has already passed
        // validation. For example, 12.50 with a maxValue of 10 gives compareTo 1, so the maximum
        // message appears.
        if (maxValue != null)
            if (bv.value.compareTo(maxValue) > 0)
                editText.setError(MyApplication.appContext.getString(maxErrorMessageId));
    }
}
