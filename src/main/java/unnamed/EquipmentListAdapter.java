/*
 * Feeds a RecyclerView of required-equipment rows that it reads live from host.value, which is
 * cast to EquipmentListData on every call. Each row's ItemModel ordinal serves as its view type,
 * so getItemViewType and onCreateViewHolder must agree on the enum order. onBindViewHolder then
 * fills whichever holder was created for that type. Header rows are inflated but get no data
 * binding.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public final class EquipmentListAdapter extends RecyclerView.Adapter {
    static {
        DebugLog.makeLogTag("EquipmentAdapter");
    }

    /**
     * Holder whose value supplies the rows and the label; the adapter reads it on each call and
     * keeps no copy of the list.
     */
    public final ControllerHolder host;

    public EquipmentListAdapter(ControllerHolder host) {
        this.host = host;
    }

    @Override
    public int getItemViewType(int position) {
        ModelHolder item = (ModelHolder) ((EquipmentListData) host.value).rows.get(position);
        // The enum ordinal is returned as the view type: for example, a TYPE_PPE row yields
        // TYPE_PPE's ordinal, which onCreateViewHolder maps back through values().
        return item.model.ordinal();
    }

    @Override
    public int getItemCount() {
        return ((EquipmentListData) host.value).rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType; an out-of-range view type would throw here.
        ItemModel type = ItemModel.values()[viewType];
        switch (type) {
            case HEADER: {
                View rowView = ViewInflater.inflate(parent, R.layout.dialog_fragment_show_required_equipment_header_row, parent, false);
                return new MultiActionViewHolder(rowView, false);
            }
            // Both type rows share one layout and one holder, and differ only in the text and
            // background colour set at bind time.
            case TYPE_EQUIPMENT:
            case TYPE_PPE: {
                View rowView = ViewInflater.inflate(parent, R.layout.dialog_fragment_show_required_equipment_type_row, parent, false);
                return new EquipmentTypeViewHolder(rowView);
            }
            case EQUIPMENT: {
                View rowView = ViewInflater.inflate(parent, R.layout.dialog_fragment_show_required_equipment_equipment_row, parent, false);
                return new EquipmentRowViewHolder(rowView);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ModelHolder item = (ModelHolder) ((EquipmentListData) host.value).rows.get(position);
        switch (item.model) {
            case TYPE_EQUIPMENT: {
                EquipmentTypeViewHolder typeRow = (EquipmentTypeViewHolder) holder;
                typeRow.typeText.setText(R.string.show_selected_equipment_dialog_type_equipment);
                int sdkLevel = SdkInfo.level;
                int color = ContextCompat.getColor(MyApplication.appContext, R.color.show_selected_equipment_header_dialog_row_type_equipment);
                typeRow.typeText.setBackgroundColor(color);
                break;
            }
            case TYPE_PPE: {
                EquipmentTypeViewHolder typeRow = (EquipmentTypeViewHolder) holder;
                typeRow.typeText.setText(R.string.show_selected_equipment_dialog_type_ppe);
                int sdkLevel = SdkInfo.level;
                int color = ContextCompat.getColor(MyApplication.appContext, R.color.show_selected_equipment_header_dialog_row_type_ppe);
                typeRow.typeText.setBackgroundColor(color);
                break;
            }
            case EQUIPMENT: {
                EquipmentRowViewHolder equipmentRow = (EquipmentRowViewHolder) holder;
                ModelListener listener = item.callback;
                TextView descriptionText = equipmentRow.descriptionText;
                equipmentRow.nameText.setText(listener.name);
                // The description line is hidden when it is blank or repeats the name: with name
                // and description both Drill, only the name shows.
                if (StringUtils.isBlank(listener.description) || listener.description.equals(listener.name)) {
                    descriptionText.setVisibility(View.GONE);
                } else {
                    descriptionText.setText(listener.description);
                    descriptionText.setVisibility(View.VISIBLE);
                }
                // The quantity is shown as its decimal text, so 3 becomes "3", and every equipment
                // row shows the same label taken from the list data.
                equipmentRow.quantityText.setText(Integer.toString(listener.quantity));
                equipmentRow.labelText.setText(((EquipmentListData) host.value).label);
                break;
            }
            default:
                break;
        }
    }
}
