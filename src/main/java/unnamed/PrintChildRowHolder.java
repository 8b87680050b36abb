/*
 * Holds the child row's views and routes a click anywhere on the row to one shared listener.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

/** A child article row of the print children screen; a click ticks or unticks it. */
public final class PrintChildRowHolder extends RecyclerView.ViewHolder {
    /**
     * Id of the article this row shows; nothing in this holder sets it.
     */
    public int articleId;
    public final CheckBox checkBox;
    public final ImageView imageView;
    public final ImageView badgeView;
    public final TextView nameView;
    public final TextView descriptionView;

    public PrintChildRowHolder(View.OnClickListener listener, View view) {
        super(view);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        imageView = (ImageView) view.findViewById(R.id.imageIV);
        badgeView = (ImageView) view.findViewById(R.id.imageStateIV);
        nameView = (TextView) view.findViewById(R.id.codeTV);
        descriptionView = (TextView) view.findViewById(R.id.descriptionTV);
        // The tag lets the shared listener get this holder, and its articleId, back from the
        // clicked view.
        view.setTag(this);
        view.setOnClickListener(listener);
    }
}
