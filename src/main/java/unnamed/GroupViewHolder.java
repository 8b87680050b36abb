/*
 * Holds a row's passed-state image and description text, looked up by id once when the holder is
 * built, so binding does not search the layout again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public final ImageView passedImage;
    public final TextView descriptionText;

    public GroupViewHolder(View itemView) {
        super(itemView);
        passedImage = itemView.findViewById(R.id.passedIV);
        descriptionText = itemView.findViewById(R.id.descriptionTV);
    }
}
