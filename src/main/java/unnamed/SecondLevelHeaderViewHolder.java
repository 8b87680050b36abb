package unnamed;

import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

/** A second-level header row of the DATI tab (icon, key, value). */
public final class SecondLevelHeaderViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconaIV;
    public TextView chiaveTV;
    public TextView valoreTV;
    public TextView extraTV;

    public SecondLevelHeaderViewHolder(View view) {
        super(view);
    }
}
