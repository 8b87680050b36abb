/*
 * Holds the icon and three text views of one list row. The constructor looks each one up once by
 * id, so binding code can reuse them without repeated findViewById calls.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class EntryViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView keyText;
    public final TextView valueText;
    public final TextView extraText;

    public EntryViewHolder(View view) {
        super(view);
        this.icon = (ImageView) view.findViewById(R.id.iconaIV);
        this.keyText = (TextView) view.findViewById(R.id.chiaveTV);
        this.valueText = (TextView) view.findViewById(R.id.valoreTV);
        this.extraText = (TextView) view.findViewById(R.id.extraTV);
    }
}
