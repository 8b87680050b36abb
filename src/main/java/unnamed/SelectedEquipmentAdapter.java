/*
 * Shows the selected equipment from dataSource.items as a list mixing section headers, type
 * headings for equipment and PPE, equipment articles and serial-numbered lots. getItemViewType
 * returns the row type's ordinal, and onCreateViewHolder turns it back into the type with
 * values()[viewType], so each position gets the layout and holder for its kind. onBindViewHolder
 * then casts the holder to that same kind and fills it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public final class SelectedEquipmentAdapter extends RecyclerView.Adapter {
    public EquipmentData dataSource;

    static {
        DebugLog.makeLogTag("EquipmentAdapter");
    }

    @Override
    public final int getItemCount() {
        // dataSource and its items list must be non-null; the count is the list's current size.
        return dataSource.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        final EquipmentRow item = dataSource.items.get(position);
        return item.type.ordinal();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        final EquipmentRow item = dataSource.items.get(position);
        // HEADER rows have no case here, so their divider holder stays as inflated.
        switch (item.type) {
            // Both type headings share the TextViewHolder3 layout and differ only in text and
            // background colour, which is resolved through the application context.
            case TYPE_EQUIPMENT:
                ((TextViewHolder3) vh).textView.setText(R.string.show_selected_equipment_dialog_type_equipment);
                ((TextViewHolder3) vh).textView.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, R.color.show_selected_equipment_header_dialog_row_type_equipment));
                break;
            case TYPE_PPE:
                ((TextViewHolder3) vh).textView.setText(R.string.show_selected_equipment_dialog_type_ppe);
                ((TextViewHolder3) vh).textView.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, R.color.show_selected_equipment_header_dialog_row_type_ppe));
                break;
            case EQUIPMENT:
                final EquipmentViewHolder vhEquipment = (EquipmentViewHolder) vh;
                final EquipmentItem equipment = item.item;

                TextView articleCodeTV = vhEquipment.codeView;
                TextView articleDescriptionTV = vhEquipment.descriptionView;
                articleCodeTV.setText(equipment.code);
                // The description line is hidden when it is empty or repeats the code, so the code
                // is never shown twice.
                if (!android.text.TextUtils.isEmpty(equipment.description) && !equipment.description.equals(equipment.code)) {
                    articleDescriptionTV.setText(equipment.description);
                    articleDescriptionTV.setVisibility(View.VISIBLE);
                } else {
                    articleDescriptionTV.setVisibility(View.GONE);
                }
                break;
            case SERIAL:
                final SerialViewHolder vhSerial = (SerialViewHolder) vh;
                // item.lot holds the label text (lot code) and the lot's store.
                StoreBreadcrumb articleStore = item.lot.store;
                vhSerial.labelView.setText(item.lot.code);

                // formattedPath is markup, so it goes through fromHtml rather than being set as
                // plain text.
                vhSerial.storeView.setText(UiUtils.fromHtml(articleStore.formattedPath));
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;

        // Reverses getItemViewType: the view type is the row type's ordinal.
        final EquipmentRowType itemType = EquipmentRowType.values()[viewType];

        switch (itemType) {
            case HEADER: {
                View v = ViewInflater.inflate(parent, R.layout.dialog_fragment_show_selected_equipment_header_row, parent, false);
                vh = new DividerViewHolder(v);
            }
            break;

            case TYPE_EQUIPMENT:
            case TYPE_PPE: {
                // The type row's root view is itself the TextView, so the holder's textView is the
                // inflated view.
                View v = ViewInflater.inflate(parent, R.layout.dialog_fragment_show_selected_equipment_type_row, parent, false);
                vh = new TextViewHolder3(v);
                ((TextViewHolder3) vh).textView = (TextView) v;
            }
            break;
            case EQUIPMENT: {
                View v = ViewInflater.inflate(parent, R.layout.dialog_fragment_show_selected_equipment_equipment_row, parent, false);
                vh = new EquipmentViewHolder(v);
                ((EquipmentViewHolder) vh).codeView = (TextView) v.findViewById(R.id.articleCodeTV);
                ((EquipmentViewHolder) vh).descriptionView = (TextView) v.findViewById(R.id.articleDescriptionTV);
            }
            break;
            case SERIAL: {
                View v = ViewInflater.inflate(parent, R.layout.dialog_fragment_select_equipment_serial_number_row, parent, false);
                vh = new SerialViewHolder(v);
                ((SerialViewHolder) vh).labelView = (TextView) v.findViewById(R.id.labelTV);
                ((SerialViewHolder) vh).storeView = (TextView) v.findViewById(R.id.storeTV);
                // Reuses another dialog's serial-number row layout and hides its selectedCB
                // checkbox.
                v.findViewById(R.id.selectedCB).setVisibility(View.GONE);
            }
            break;

            default:
                break;
        }

        return vh;
    }

    /** Holder of an equipment article row. */
    public static final class EquipmentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both are set by onCreateViewHolder right after construction, then filled by
         * onBindViewHolder.
         */
        public TextView codeView, descriptionView;

        public EquipmentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of a lot (serial number) row. */
    public static final class SerialViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by onCreateViewHolder after construction: labelView gets the lot code, storeView the
         * rendered store path.
         */
        public TextView labelView, storeView;

        public SerialViewHolder(View itemView) {
            super(itemView);
        }
    }
}
