package unnamed;

import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

/** A checkbox-list attribute's description row of the DATI tab, with its edit icon. */
public final class DynamicDescriptionViewHolder extends RecyclerView.ViewHolder {
    public TextView textTV;
    public ImageView editIV;

    public DynamicDescriptionViewHolder(View view) {
        super(view);
    }
}
