/*
 * Serves two screens from one RecyclerView adapter. The constructor picks the mode in viewType: 0
 * lists a picking list's raw materials, 1 lists ticket rows. Every override switches on that
 * field, and any value other than 0 is treated as the ticket mode. In ticket mode each row's view
 * type is the ordinal of its owner kind, which onCreateViewHolder turns back into a constant
 * through TicketKind.values(). One click listener is built per adapter and handed to the holders
 * that take it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mimedex.iriday.PickingListDialog;
import it.mimedex.iriday.TicketsActivity;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class TicketsListAdapter extends RecyclerView.Adapter {

    public final View.OnClickListener clickListener;
    public final Object source;
    public final Object host;
    /**
     * Fixed adapter mode, not RecyclerView's per-row view type, which arrives separately as the
     * _viewType parameter.
     */
    public final int viewType;

    public TicketsListAdapter(RawMaterialSource source, PickingListDialog host) {
        super();
        this.viewType = 0;
        this.source = source;
        this.host = host;
        this.clickListener = new ClickListener(this, 11);
    }

    public TicketsListAdapter(QuizResultHolder source, TicketsActivity host) {
        super();
        this.viewType = 1;
        this.clickListener = new ClickListener(this, 25);
        this.source = source;
        this.host = host;
    }

    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0: return ((ArrayList) ((RawMaterialSource) source).data.items).size();
            default: return ((TicketRows) ((QuizResultHolder) source).data).rows.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only ticket mode varies the type per row; raw-material mode returns the default for
        // every position.
        switch (viewType) {
            case 1:
                return ((ChildHolder) ((TicketRows) ((QuizResultHolder) source).data).rows.get(position)).owner.ordinal();
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int _viewType) {
        switch (viewType) {
            case 0: {
                final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_raw_row, parent, false);
                return new RawViewHolder(view, (ClickListener) clickListener);
            }
            default: {
                // Turns the row type from getItemViewType back into its kind. Only TICKET and
                // BOTTOM rows get a holder; any other kind leaves viewHolder null.
                final TicketKind ticketKind = TicketKind.values()[_viewType];
                RecyclerView.ViewHolder viewHolder = null;
                switch (ticketKind) {
                    case TICKET: {
                        final View view = ViewInflater.inflate(parent, R.layout.fragment_tickets_list_row_ticket, parent, false);
                        viewHolder = new TicketViewHolder(view, (ClickListener) clickListener);
                        break;
                    }
                    case BOTTOM: {
                        final View view = ViewInflater.inflate(parent, R.layout.fragment_tickets_list_row_bottom, parent, false);
                        // Bottom rows get no click listener and no binding in onBindViewHolder.
                        viewHolder = new MultiActionViewHolder(view, false);
                        break;
                    }
                    default:
                        //does nothing
                }
                return viewHolder;
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (viewType) {
            case 0: {
                final RawMaterial material = (RawMaterial) ((ArrayList) ((RawMaterialSource) source).data.items).get(position);
                final RawViewHolder viewHolder = ((RawViewHolder) holder);
                final View view = viewHolder.itemView;
                final TextView detail = ((RawViewHolder) holder).detailView;
                view.setTag(material);
                viewHolder.nameView.setText(material.name);

                //Set detail
                if (!StringUtils.isEmpty(material.description) && !material.description.equals(material.name)) {
                    // The detail shows only when the description is non-empty and differs from the
                    // name, so name "Bolt" with description "Bolt" hides it. GONE is set
                    // explicitly because holders are recycled and may still be visible from an
                    // earlier row.
                    detail.setText(material.description);
                    detail.setVisibility(View.VISIBLE);
                } else {
                    detail.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                // Only TICKET rows are bound; rows of any other kind keep whatever their holder
                // shows.
                final ChildHolder entry = (ChildHolder) ((TicketRows) ((QuizResultHolder) source).data).rows.get(position);

                switch (entry.owner){
                    case TICKET: {
                        ((TicketViewHolder) holder).rowView.setTag((String) entry.binding.tag);
                        //Set color.
                        final Integer color = (Integer) entry.binding.color;
                        final View colorLeft = ((TicketViewHolder) holder).colorView;
                        // Both branches set a background, so a recycled row never keeps an earlier
                        // ticket's color; a null color falls back to the no-color drawable.
                        if (color != null) {
                            colorLeft.setBackgroundColor(color);
                        } else {
                            colorLeft.setBackgroundResource(R.drawable.ticket_list_no_color_background);
                        }
                        ((TicketViewHolder) holder).titleView.setText((String) entry.binding.title);
                        ((TicketViewHolder) holder).subtitleView.setText((String) entry.binding.subtitle);
                        ((TicketViewHolder) holder).textView.setText(DisplayFormatter.formatText((String) entry.binding.text));
                        ((TicketViewHolder) holder).infoView.setText(DisplayFormatter.formatInfo((TicketInfo) entry.binding.info));
                        break;
                    }
                    default: {
                        //does nothing
                    }
                }
            }
        }
    }

}
