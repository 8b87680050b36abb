/*
 * Lists the loaded unavailabilities from store.data and mirrors the selection held in
 * store.header, which a tap on a row or on its check box toggles. Both live in the shared state
 * object, so the adapter and its fragment see the same selection; store must be set before the
 * list is laid out. Holder is an inner class, so its click handler reads the adapter's current
 * store.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

/**
 * Rows of the machine unavailability ending screen: a check box per unavailability, checked when
 * its id is in the selection that the send button posts.
 */
public final class MachineUnavailabilityAdapter extends RecyclerView.Adapter<MachineUnavailabilityAdapter.Holder> {
    public MachineUnavailabilitiesState store;

    @Override
    public int getItemCount() {
        // No data yet gives an empty list; once data is set, header must be set too, since binding
        // reads its selection.
        return store.data == null ? 0 : store.data.first.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_machine_unavailability_ending_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MachineUnavailability item = store.data.first.get(position);
        // The holder keeps the bound item, so a later click toggles the row as it is bound now,
        // not as it was first created.
        holder.item = item;
        holder.titleTV.setText(item.title);
        holder.descriptionTV.setText(item.description);
        holder.descriptionTV.setVisibility(StringUtils.isBlank(item.description) ? View.GONE : View.VISIBLE);
        holder.startTV.setText(DateTimeFormatUtil.formatDateTime(0, 2, item.startTimestamp));
        // The check state comes from the selection, not from the recycled view, so a reused holder
        // does not carry another row's check.
        holder.checkBox.setChecked(store.header.second.contains(item.id));
    }

    public final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final CheckBox checkBox;
        public final TextView titleTV, descriptionTV, startTV;
        public MachineUnavailability item;

        public Holder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            titleTV = (TextView) view.findViewById(R.id.titleTV);
            descriptionTV = (TextView) view.findViewById(R.id.descriptionTV);
            startTV = (TextView) view.findViewById(R.id.startTV);
            view.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // When remove reports nothing removed, the id is added instead, so a selected row
            // becomes unselected and an unselected one selected.
            if (!store.header.second.remove(item.id)) {
                store.header.second.add(item.id);
            }
            // A check box toggles itself when clicked, so its state is set again from the
            // selection to keep the two in step.
            checkBox.setChecked(store.header.second.contains(item.id));
        }
    }
}
