package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.IntentLauncher;
import it.mimedex.iriday.StageCache;

/** The raw materials header of the DATI tab: a tap expands or collapses the raw material rows. */
public final class RawMaterialsHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View rowView;
    public ImageView arrowIV;
    public IntentLauncher listener;

    public RawMaterialsHeaderViewHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View v) {
        StageCache data = listener.host.data;
        data.rawMaterialsExpanded = !data.rawMaterialsExpanded;
        data.refresh();
        listener.host.notifyDataSetChanged();
    }
}
