/*
 * A RecyclerView row holder whose image and text view fields start null and must be assigned by
 * whoever creates it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ImageTextViewHolder2 extends ViewHolder {
    public ImageView image;
    public TextView text;
    public ImageView isCheckedIV;
    public TextView descriptionTV;

    public ImageTextViewHolder2(View view) {
        super(view);
    }
}
