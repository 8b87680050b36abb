/*
 * Holds one list row's description and note texts and its passed image. Each child is looked up by
 * id once, when the holder is created, so later binding reuses the same views.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class ViewHolder extends RecyclerView.ViewHolder {

    public final TextView descriptionText;
    public final TextView noteText;
    public final ImageView passedImage;

    public ViewHolder(View view) {
        super(view);
        passedImage = (ImageView) view.findViewById(R.id.passedIV);
        descriptionText = (TextView) view.findViewById(R.id.descriptionTV);
        noteText = (TextView) view.findViewById(R.id.noteTV);
    }
}
