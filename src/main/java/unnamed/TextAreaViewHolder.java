/*
 * Form row holder for a text area whose edits go to FormState2 through a FieldTextWatcher that
 * also holds this holder and the row view.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public class TextAreaViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelView;
    public final TextView maxCharView;
    public final EditText textArea;
    /**
     * False only while disableWatcherAndSetMultiline changes the input type and line count, then
     * true again.
     */
    public boolean watching = true;

    public TextAreaViewHolder(View view, final FormState2 formState) {
        super(view);
        this.maxCharView = (TextView) view.findViewById(R.id.maxCharTV);
        this.textArea = (EditText) view.findViewById(R.id.textAreaET);
        this.labelView = (TextView) view.findViewById(R.id.labelTV);
        this.textArea.addTextChangedListener(new FieldTextWatcher(this, view, formState, 0));
    }

    public void disableWatcherAndSetMultiline() {
        this.watching = false;
        this.textArea.setInputType(147457);
        this.textArea.setMinLines(3);
        this.watching = true;
    }
}
