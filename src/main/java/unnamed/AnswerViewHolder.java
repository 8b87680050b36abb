/*
 * Holds references to the parts of one answer row so the adapter can toggle the checked and
 * unchecked icons and set the text without looking the views up again on each bind.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class AnswerViewHolder extends RecyclerView.ViewHolder {
    public final View answerLayout;
    public final View checkedIcon;
    public final View uncheckedIcon;
    public final TextView textView;

    public AnswerViewHolder(View view) {
        super(view);
        this.answerLayout = view.findViewById(R.id.answerLayout);
        this.checkedIcon = view.findViewById(R.id.checkedIV);
        this.uncheckedIcon = view.findViewById(R.id.uncheckedIV);
        // Each view is looked up once here; the layout must contain all four ids, or the matching
        // field is null.
        this.textView = (TextView)view.findViewById(R.id.textTV);
    }
}
