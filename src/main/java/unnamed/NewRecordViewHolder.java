/*
 * Form row holder for entering or editing a work record. isEdit picks the title text, the header
 * color and whether the timestamp is shown. The worked-time and worked-quantity fields each get a
 * NumericTextWatcher bound to the shared FormState, distinguished by the trailing 0 and 1.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public final class NewRecordViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelView;
    public final TextView timestampView;
    public final EditText workedTimeField;
    public final View workedQuantityLayout;
    public final TextView workedQuantityUnitView;
    public final EditText workedQuantityField;

    public NewRecordViewHolder(View view, boolean isEdit, final FormState formState) {
        super(view);
        this.labelView = (TextView) view.findViewById(R.id.labelTV);
        this.timestampView = (TextView) view.findViewById(R.id.timestampTV);
        // The timestamp is visible only in edit mode and is gone when inserting.
        this.timestampView.setVisibility(isEdit ? 0 : 8);
        view.findViewById(R.id.workedTimeLayout);
        this.workedTimeField = (EditText) view.findViewById(R.id.workedTimeET);
        this.workedQuantityLayout = view.findViewById(R.id.workedQuantityLayout);
        this.workedQuantityUnitView = (TextView) view.findViewById(R.id.workedQuantityUnitTV);
        EditText editText = (EditText) view.findViewById(R.id.workedQuantityET);
        this.workedQuantityField = editText;
        ((TextView) view.findViewById(R.id.titleTV)).setText(isEdit ? R.string.maintenances_new_record_fragment_edit_title : R.string.maintenances_new_record_fragment_insert_title);
        View viewFindViewById = view.findViewById(R.id.headerLL);
        int colorRes = isEdit ? R.color.maintenances_new_record_fragment_title_edit_background : R.color.maintenances_new_record_fragment_title_insert_background;
        int i = UiUtils.DEFAULT_INT;
        // The color is resolved through the application context rather than the view's own
        // context.
        viewFindViewById.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, colorRes));
        // Watcher index 0 is the time field and 1 is the quantity field; both write to the same
        // FormState.
        this.workedTimeField.addTextChangedListener(new NumericTextWatcher(this, formState, 0));
        editText.addTextChangedListener(new NumericTextWatcher(this, formState, 1));
    }
}
