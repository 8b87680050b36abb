/*
 * RecyclerView view holder whose two text views start null; the constructor does not look them up,
 * so the creator must set them.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class TextViewHolder2 extends RecyclerView.ViewHolder {
    public TextView textView;
    public TextView lotCodeTV;
    
    public TextViewHolder2(View view) {
        super(view);
    }
}
