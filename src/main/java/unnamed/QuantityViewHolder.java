/*
 * Holds the label, unit and quantity views of one list row and attaches a QuantityTextWatcher to
 * the quantity field. Each row gets its own watcher, built with the same FormState and dialog
 * fragment passed to the holder, so edits in any row reach that shared state. The field's input
 * type follows formState.numbered before the watcher is attached.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.ScaricaPezziDialogFragment;
import it.mimedex.iriday.mes.R;

public final class QuantityViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelView;

    public final TextView unitView;

    public final QuantityTextWatcher watcher;

    public final EditText quantityField;

    public QuantityViewHolder(
            View itemView,
            FormState formState,
            ScaricaPezziDialogFragment appStateFragment
    ) {
        super(itemView);

        labelView = itemView.findViewById(R.id.labelTV);
        unitView = itemView.findViewById(R.id.unitCodeTV);
        quantityField = itemView.findViewById(R.id.quantityET);

        InputUtils.setEditTextInputType(quantityField, formState.numbered, true);
        watcher = new QuantityTextWatcher(quantityField, formState, appStateFragment);
        quantityField.addTextChangedListener(watcher);
    }
}
