package unnamed;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

/** A titled table row of the DATI tab (codes, attributes, quality results). */
public final class TableViewHolder extends RecyclerView.ViewHolder {
    public final TextView headerTV;
    public final TableLayout tableLayout;

    public TableViewHolder(View view) {
        super(view);
        headerTV = (TextView) view.findViewById(R.id.headerTV);
        tableLayout = (TableLayout) view.findViewById(R.id.tableLayout);
    }
}
