/*
 * Row holder for a maintenance header that expands or collapses its detail rows when tapped. It
 * edits the adapter source's flat data list in place, flips the key's entry in expandedMap, and
 * then refreshes the adapter.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class MaintenanceTypeViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final PreferenceChangeListener expansionListener;
    public final TextView mainLabel;
    public final TextView secondaryLabel;
    public final ImageView arrowIcon;
    public final View extraordinaryIcon;
    public final View noteIcon;

    public MaintenanceTypeViewHolder2(View itemView, PreferenceChangeListener expansionListener){
        super(itemView);
        this.expansionListener = expansionListener;
        mainLabel = itemView.findViewById(R.id.maintenanceTypeMainLabelTV);
        secondaryLabel = itemView.findViewById(R.id.maintenanceTypeSecondaryLabelTV);
        arrowIcon = itemView.findViewById(R.id.arrowIV);
        extraordinaryIcon = itemView.findViewById(R.id.extraordinaryIV);
        noteIcon = itemView.findViewById(R.id.noteIV);
        itemView.setOnClickListener(this);  // expand/collapse
    }

    @Override
    public void onClick(View view) {
        // The row's tag is the group key; a key missing from expandedMap counts as collapsed.
        String key = (String)view.getTag();
        int position = getAdapterPosition();
        MaintenanceAdapter adapter = (MaintenanceAdapter)expansionListener.adapter;
        MaintenanceSource source = (MaintenanceSource)adapter.source;
        boolean expanded = Boolean.TRUE.equals(((HashMap)source.expandedMap).get(key));
        MaintenanceGroup group = (MaintenanceGroup)((HashMap)((MaintenanceContent)source.content).filteredMap).get(key);
        if(group !=null){
            ArrayList details = group.details;
            ArrayList data = (ArrayList)((MaintenanceContent)source.content).dataList;
            // While a group is expanded, the rows after its header must be exactly the group's
            // details. Example: a header at position 3 with 2 details inserts rows at 4 and 5 on
            // expand, and clears subList(4, 6) on collapse.
            if(expanded)
                data.subList(position+1, position+1+details.size()).clear();
            else
                data.addAll(position+1, details);
        }
        ((HashMap)source.expandedMap).put(key, !expanded);
        adapter.refresh();
    }

}
