/*
 * On each edit, rebuilds this causal's QuantityValue inside the shared RejectedSelection and
 * recomputes the component total. It then refreshes the field error, the total text or error icon,
 * and finally the OK button. Because of that order, updateOkButton always sees the new total.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.ComponentsRejectedDialogFragment;

/**
 * A causal's quantity field of the reject-components dialog: stores the typed quantity under the
 * component (firstKey) and causal (secondKey), updates the component's total (or its error icon)
 * and the dialog's OK button.
 */
public final class RejectedCausalWatcher implements TextWatcher {
    public int firstKey;
    public int secondKey;
    public boolean integerOnly;
    public EditText editText;
    public RejectedSelection formState;
    public ComponentsRejectedDialogFragment validator;
    public TextView statusText;
    public View statusView;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ComponentRejection rejection = formState.rejections.get(firstKey);
        // A component's entry is created on its first edit, so rejections only holds components
        // the user has typed into.
        if (rejection == null) {
            rejection = new ComponentRejection();
            formState.rejections.put(firstKey, rejection);
        }
        QuantityValue value = new QuantityValue(s.toString(), integerOnly);
        // The value is keyed by causal id, so a new text replaces the earlier value for that
        // causal. It is stored even when it is not usable.
        rejection.quantitiesByCausal.put(secondKey, value);
        rejection.updateTotal(integerOnly);
        editText.setError(value.isUsable() ? null : editText.getContext().getString(it.mimedex.iriday.mes.R.string.edittext_error_valore_non_valido));
        boolean valid = rejection.total.isUsable();
        // INVISIBLE rather than GONE keeps the total's space in the row while the error icon is
        // shown instead.
        statusText.setVisibility(valid ? View.VISIBLE : View.INVISIBLE);
        statusView.setVisibility(valid ? View.GONE : View.VISIBLE);
        if (valid) {
            statusText.setText(BigDecimalUtils.formatDecimal(rejection.total.value, null));
        }
        validator.updateOkButton();
    }
}
