/*
 * Holds one RecyclerView row view plus a textView field that the constructor leaves unset.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.TextView;

public final class TextViewHolder3 extends ViewHolder {

    public TextView textView;

    public TextViewHolder3 (View itemView) {
        super(itemView);
    }
}
