/*
 * Checks a numeric field after each edit and writes the text into the editor's state, then
 * refreshes the dialog. Kind 0 flags text that Double cannot parse and stores the raw text. Any
 * other kind rebuilds a QuantityValue from the text, refreshes the dialog, and updates the
 * positive button only when usability changes, then shows or clears an error on the value view.
 * Both paths take their views from fieldHolder and the state and dialog from binding.editor.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import it.mimedex.iriday.MaintenanceRecordDialog;
import it.mimedex.iriday.SparseStateHolder;

public final class NumericTextWatcher implements TextWatcher {
    public final int kind;
    public final NumericBinding binding;
    public final NumericFieldHolder fieldHolder;

    /**
     * These private hooks have empty bodies and are not called by the TextWatcher methods below.
     */
    private void inputBeforeTextChanged(int start, int count, int after, CharSequence text) {
    }

    private void inputOnTextChanged(int start, int before, int count, CharSequence text) {
    }

    private void valueBeforeTextChanged(int start, int count, int after, CharSequence text) {
    }

    private void valueOnTextChanged(int start, int before, int count, CharSequence text) {
    }

    public NumericTextWatcher(NumericFieldHolder fieldHolder, NumericBinding binding, int kind) {
        this.kind = kind;
        this.binding = binding;
        this.fieldHolder = fieldHolder;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        NumericFieldHolder fieldHolder = this.fieldHolder;
        NumericBinding binding = this.binding;
        TextView inputView;
        switch (this.kind) {
            case 0:
                inputView = fieldHolder.inputView;
                // The old error is cleared first so that an error stays only while the current
                // text fails to parse, and blank text is never flagged.
                inputView.setError((CharSequence)null);
                String text = editable.toString();
                if (!StringUtils.isBlank(text)) {
                    try {
                        // The parse only checks the text; its result is discarded.
                        Double.parseDouble(text);
                    } catch (NumberFormatException e) {
                        inputView.setError("");
                    }
                }

                NumericEditor editor = binding.editor;
                // The text is stored whether or not it parsed, so the state always follows what
                // was typed.
                editor.stateHolder.firstList.text = text;
                editor.dialog.refresh();
                break;
            default:
                String valueText = editable.toString();
                NumericEditor valueEditor = binding.editor;
                SparseStateHolder stateHolder = valueEditor.stateHolder;
                // Usability is read before the value is replaced so that a change can be detected
                // after the refresh.
                boolean wasUsable = stateHolder.firstList.value.isUsable();
                // The config's integerOnly flag is passed together with the raw text when the
                // value is built.
                stateHolder.firstList.value = new QuantityValue(valueText, stateHolder.firstList.config.integerOnly);
                MaintenanceRecordDialog dialog = valueEditor.dialog;
                dialog.refresh();
                boolean isUsable = stateHolder.firstList.value.isUsable();
                // The button changes only on a transition. Going from usable to unusable disables
                // it directly, while going the other way leaves the decision to validateInput
                // instead of enabling it.
                if (isUsable != wasUsable) {
                    if (isUsable) {
                        dialog.validateInput();
                    } else {
                        dialog.positiveButton.setEnabled(false);
                    }
                }

                QuantityValue value = stateHolder.firstList.value;
                boolean usable = value.isUsable();
                TextView valueView = fieldHolder.valueView;
                if (usable) {
                    valueView.setError((CharSequence)null);
                } else {
                    // The message shown comes from the value's status, formatted by
                    // ErrorFormatter.
                    valueView.setError(ErrorFormatter.format(value.status));
                }
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        int kind = this.kind;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        int kind = this.kind;
    }
}
