/*
 * Binds one print-form field to its block view. It finds the block by the field's resource id,
 * sets the label from an HTML string, sets the EditText's input type per field, and wires the
 * clear icon to empty the text. A MultiTextWatcher with mode 6 observes each edit.
 */
package unnamed;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public final class PrintFieldHolder {
    public final View blockView;
    public final PrintField fieldSpec;
    public final EditText editText;

    public PrintFieldHolder(View auxView, PrintField fieldSpec) {
        this.fieldSpec = fieldSpec;
        this.blockView = auxView.findViewById(fieldSpec.getBlockResId());
        ((TextView) this.blockView.findViewById(R.id.labelTV)).setText(
                UiUtils.fromHtml(MyApplication.appContext.getString(fieldSpec.getLabelStringResId())));
        this.editText = (EditText) this.blockView.findViewById(R.id.editText);
        this.editText.addTextChangedListener(new MultiTextWatcher(this, 6));
        // The input type is chosen by the field's ordinal: 0 and 2 take whole numbers, 1, 3 and 4
        // take decimals, and any other ordinal keeps the layout's type.
        switch (fieldSpec.ordinal()) {
            case 0:
                // Ordinal 0 also turns off the fullscreen extract editor in landscape.
                this.editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 1:
                this.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 2:
                this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The length cap is the digit count of 99, that is two characters; with unsigned
                // number input this allows 0 to 99.
                this.editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(Integer.toString(99).length())});
                break;
            case 3:
            case 4:
                this.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
        // Clearing sets empty text, which also reaches the text watcher added above.
        this.blockView.findViewById(R.id.clearIV).setOnClickListener(v -> this.editText.setText(""));
    }
}
