/*
 * Shows areaModel.items and checks each row against the expertise stored in pinSession's pin
 * state. Each row's Expertise is set as the view's tag, so the one shared ActionClickListener can
 * tell which area was tapped. Call refresh after the stored choice changes, so every row's check
 * mark is bound again.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ExpertiseAreaDialogFragment;
import it.mimedex.iriday.mes.R;

/**
 * Rows of the expertise area dialog: one checkable row per area (the null entry = no area), the
 * area in use checked. A tap goes to ActionClickListener 6 with the row's area as the view's tag.
 */
public final class ExpertiseAreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final PinController pinSession;
    public final ExpertiseAreaList areaModel;
    public final ExpertiseAreaDialogFragment dialog;
    public final ActionClickListener listener;

    public ExpertiseAreaAdapter(PinController pinSession, ExpertiseAreaList areaModel, ExpertiseAreaDialogFragment dialog) {
        this.pinSession = pinSession;
        this.areaModel = areaModel;
        this.dialog = dialog;
        // A single listener serves all rows, telling them apart only by the tag set in
        // onBindViewHolder.
        this.listener = new ActionClickListener(this, (byte) 6);
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return areaModel.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_fragment_expertise_area_row, parent, false);
        view.setOnClickListener(listener);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used. The label
        // view is looked up at each bind instead.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Expertise area = areaModel.items.get(position);
        CheckedTextView label = (CheckedTextView) holder.itemView.findViewById(R.id.labelTV);
        holder.itemView.setTag(area);
        PinController.ExpertiseState details = pinSession.pinState.menuData.details;
        // When details.highlighted is false, the stored expertise is ignored. The selection then
        // counts as none, so the null "no area" row is the one checked.
        Expertise selected = details.highlighted ? (Expertise) details.expertise : null;
        if (area == null) {
            label.setText(R.string.expertise_area_none);
            label.setChecked(selected == null);
        } else {
            // A null description shows the code alone. For example, code "W" with description
            // "Welding" shows "W - Welding".
            label.setText(area.description != null ? area.code + " - " + area.description : area.code);
            // The ids are Integer objects, so they are compared with equals. Using == would
            // compare references, which fails outside the small cached value range.
            label.setChecked(selected != null && area.id.equals(selected.id));
        }
    }
}
