/*
 * Holds the single lot TextView of a list row, looked up by id once per holder.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class LotViewHolder extends RecyclerView.ViewHolder {

    public final TextView lotView;

    public LotViewHolder(View view) {
        super(view);
        lotView = (TextView) view.findViewById(R.id.lotTV);
    }
}
