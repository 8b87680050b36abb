/*
 * Turns the loaded EquipmentSelection into rows, using each row type's ordinal as the view type.
 * SERIAL rows get a LotViewHolder wired to itemClickListener. Every other type gets the no-stock
 * layout and is not bound. A lot's check box state is read from selection.selected at bind time,
 * so a change to that set shows only after the affected rows are rebound.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

/**
 * Lots in stock of the equipment SelectEquipmentDialog asks for: one row per lot with its store and
 * a check box (the lot id is the row's tag for the click listener), or a single "none in stock" row.
 */
public final class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public View.OnClickListener itemClickListener;
    public ChangeTracker changeTracker;
    public EquipmentSelection selection;

    @Override
    public int getItemCount() {
        // The count stays zero until both selection and its info are set. The other methods read
        // selection.info without checks, so they are reached only once the stock is loaded.
        return selection == null || selection.info == null ? 0 : selection.info.articleRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return selection.info.articleRows.get(position).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than SERIAL falls through to the no-stock layout.
        if (EquipmentRowType.values()[viewType] == EquipmentRowType.SERIAL) {
            View v = ViewInflater.inflate(parent, R.layout.dialog_fragment_select_equipment_serial_number_row, parent, false);
            LotViewHolder h = new LotViewHolder(v);
            h.labelView = (TextView) v.findViewById(R.id.labelTV);
            h.storeView = (TextView) v.findViewById(R.id.storeTV);
            h.selectedView = (CheckBox) v.findViewById(R.id.selectedCB);
            // The same listener is set once per created view. The lot it acts on comes from the
            // tag that each bind writes.
            v.setOnClickListener(itemClickListener);
            return h;
        }
        View v = ViewInflater.inflate(parent, R.layout.dialog_fragment_select_equipment_no_stock_row, parent, false);
        return new DividerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EquipmentRow row = selection.info.articleRows.get(position);
        if (row.type == EquipmentRowType.SERIAL) {
            LotViewHolder h = (LotViewHolder) holder;
            // The tag is rewritten on every bind because a recycled holder may have shown a
            // different lot.
            h.itemView.setTag(row.lot.id);
            h.labelView.setText(row.lot.code);
            h.storeView.setText(UiUtils.fromHtml(row.lot.store.formattedPath));
            // The checked state is set on every bind, so a recycled box never keeps the previous
            // lot's check.
            h.selectedView.setChecked(selection.selected.contains(row.lot.id));
        }
    }

    /** Holder of a lot row. */
    public static final class LotViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView, storeView;
        public CheckBox selectedView;

        public LotViewHolder(View itemView) {
            super(itemView);
        }
    }
}
