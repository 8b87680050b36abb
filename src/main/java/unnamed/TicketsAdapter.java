/*
 * Lists data.rows, inflating a ticket or a bottom layout according to the row type's ordinal. The
 * adapter is itself the click listener of every ticket view: binding stores each ticket's sync key
 * as the view's tag, and onClick reads that tag back to ask TicketsActivity to open the ticket.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.TicketsActivity;
import it.mimedex.iriday.mes.R;

/**
 * Rows of the tickets list: each ticket (colour, code, title, step, manager), tagged with its sync
 * key, opens the ticket read-only on click; the bottom row closes the list.
 */
public final class TicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public final TicketsListModel data;
    public final TicketsActivity listener;

    public TicketsAdapter(TicketsListModel data, TicketsActivity listener) {
        this.data = data;
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.rows.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the enum ordinal; onCreateViewHolder treats TICKET's ordinal as a
        // ticket row and any other value as the bottom row.
        return data.rows.items.get(position).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean ticket = viewType == TicketListRowType.TICKET.ordinal();
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ticket ? R.layout.fragment_tickets_list_row_ticket : R.layout.fragment_tickets_list_row_bottom, parent, false);
        // Only ticket views get the listener, so onClick only ever sees views whose tag is set in
        // onBindViewHolder.
        if (ticket) view.setOnClickListener(this);
        return new DividerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TicketListRow row = data.rows.items.get(position);
        // The bottom row has no data to bind.
        if (row.type != TicketListRowType.TICKET) return;
        TicketSummary t = row.payload;
        View v = holder.itemView;
        // The tag is the only thing telling ticket rows apart, because one listener serves them
        // all.
        v.setTag(t.syncKey);
        View color = v.findViewById(R.id.colorView);
        // A ticket with no color gets the placeholder background instead.
        if (t.color != null) color.setBackgroundColor(t.color);
        else color.setBackgroundResource(R.drawable.ticket_list_no_color_background);
        ((TextView) v.findViewById(R.id.codeTV)).setText(t.ticketCode);
        ((TextView) v.findViewById(R.id.titleTV)).setText(t.title);
        ((TextView) v.findViewById(R.id.stepTV)).setText(t.stepDescription);
        ((TextView) v.findViewById(R.id.ticketManagerTV)).setText(t.manager == null ? ""
                : UiUtils.joinNonEmpty(t.manager.firstName, t.manager.lastName, true));
    }

    @Override
    public void onClick(View view) {
        // Reads back the sync key stored on the clicked view when it was bound.
        listener.openTicketFragment(null, (String) view.getTag(), false);
    }
}
