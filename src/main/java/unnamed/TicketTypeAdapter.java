package unnamed;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.TicketTypeSelectDialogFragment;
import it.mimedex.iriday.mes.R;

/**
 * Rows of the ticket type choice: typology headings and types (tagged with their TicketType, with
 * the type's colour on the bullet, or an empty grey bullet), a click on a type going to itemClickListener.
 */
public final class TicketTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public View.OnClickListener itemClickListener;
    public TicketTypeSelectDialogFragment fragment;

    private TicketListItem item(int position) {
        return fragment.listModel.items.get(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fragment.listModel.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return item(position).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TicketListItemType.TYPE.ordinal()
                ? R.layout.dialog_fragment_tycket_type_select_type_row : R.layout.dialog_fragment_tycket_type_select_typology_row;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (viewType == TicketListItemType.TYPE.ordinal()) view.setOnClickListener(itemClickListener);
        return new DividerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TicketListItem row = item(position);
        TextView description = holder.itemView.findViewById(R.id.descriptionTV);
        // A missing typology or type description shows as " ---".
        if (row.type == TicketListItemType.TYPOLOGY) {
            description.setText(row.typologyDescription == null ? " ---" : row.typologyDescription);
        } else {
            description.setText(row.ticketType.description == null ? " ---" : row.ticketType.description);
            holder.itemView.setTag(row.ticketType);
            ImageView bullet = holder.itemView.findViewById(R.id.bulletIV);
            // A colour gives a filled tinted circle; no colour an empty grey circle.
            bullet.setImageResource(row.ticketType.color != null ? R.drawable.circle_shape : R.drawable.circle_empty_shape);
            bullet.setColorFilter(row.ticketType.color != null ? row.ticketType.color : ContextCompat.getColor(MyApplication.appContext, R.color.grigio), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
