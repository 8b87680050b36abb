/*
 * Holds one list row's bullet image and description text, looked up once by id, and forwards
 * clicks anywhere on the row to the supplied ActionClickListener.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class BulletDescriptionViewHolder extends RecyclerView.ViewHolder {

    public final ImageView bulletView;
    public final TextView descriptionView;

    public BulletDescriptionViewHolder(View itemView, ActionClickListener clickListener) {
        super(itemView);
        bulletView = itemView.findViewById(R.id.bulletIV);
        descriptionView = itemView.findViewById(R.id.descriptionTV);
        itemView.setOnClickListener(clickListener);
    }

}
