/*
 * Binds shipment check records to RecyclerView rows. The item count and view types come from the
 * records list, onCreateViewHolder inflates the event layout and wires the edit and delete icons
 * to the shared listeners, and onBindViewHolder fills each row from its RecordDetails. The
 * completion record shows only timestamp, title and operator; other records also get a warning
 * line, a colored quantity line and, when rejected, a causal. The icons carry the tapped record as
 * their view tag, and fragmentState, the colors and the listeners must be set before the adapter
 * is used.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

/**
 * Shows the entries of the records list in fragmentState.data, a ShipmentRecordsState.
 * Only EVENT rows are created and bound.
 */
public final class CheckRecordsHistoryAdapter extends RecyclerView.Adapter {
    public ShipmentRecordsHolder fragmentState;
    public ItemCallback itemCallback;
    public RecordClickListener editListener;
    public RecordClickListener deleteListener;
    /**
     * Text colors for the quantity label, picked by whether the record is rejected.
     */
    public int validColor;
    public int rejectedColor;

    @Override
    public int getItemCount() {
        return fragmentState.data.records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder reads this ordinal as an index into ViewType.values(), so the row
        // type's constant order must match ViewType's.
        return fragmentState.data.records.get(position).type.ordinal();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CheckHistoryRow item = fragmentState.data.records.get(position);
        switch (item.type) {
            case EVENT:
                CheckRecordViewHolder eventHolder = (CheckRecordViewHolder)holder;
                final RecordDetails details = item.details;
                final TextView timestamp = eventHolder.timestamp;
                final ImageView deleteIcon = eventHolder.deleteIcon;
                final ImageView editIcon = eventHolder.editIcon;
                final View noteLayout = eventHolder.noteLayout;
                final View operatorLayout = eventHolder.operatorLayout;
                final TextView quantityLabel = eventHolder.quantityLabel;
                final View quantityLayout = eventHolder.quantityLayout;
                final TextView warningText = eventHolder.warningText;
                final TextView rejectedCausal = eventHolder.rejectedCausal;
                final View warningLayout = eventHolder.warningLayout;

                // A missing timestamp shows the " -" placeholder used for every empty text in the
                // row.
                timestamp.setText(details.timestamp != null ? DateTimeFormatUtil.formatDateTime(0, 3, details.timestamp) : " -");

                final boolean isCompletion= details.type == RecordType.COMPLETION;
                if (!isCompletion) {
                    eventHolder.title.setText(!TextUtils.isEmpty(details.title) ? details.title : " -");
                    // Only the first failing check is shown: an unexpected article wins over an
                    // unexpected display unit, which wins over an unconvertible one; with all
                    // three fine the warning is hidden. Each branch sets visibility because
                    // holders are reused for other records.
                    if (!details.articleExpected)
                    {
                        warningText.setText(R.string.shipments_check_records_history_fragment_warning_unexpected_article);
                        warningLayout.setVisibility(View.VISIBLE);
                    } else if (!details.displayUnitExpected)
                    {
                        warningText.setText(R.string.shipments_check_records_history_fragment_warning_unexpected_display_unit);
                        warningLayout.setVisibility(View.VISIBLE);
                    } else if (!details.displayUnitConvertible)
                    {
                        warningText.setText(R.string.shipments_check_records_history_fragment_warning_unconvertible_display_unit);
                        warningLayout.setVisibility(View.VISIBLE);
                    } else {
                        warningLayout.setVisibility(View.GONE);
                    }
                    final boolean isRejected = details.type == RecordType.REJECTED;
                    quantityLabel.setText(isRejected
                            ? R.string.shipments_check_records_history_fragment_rejected_label
                            : R.string.shipments_check_records_history_fragment_valid_label);
                    quantityLabel.setTextColor(isRejected ? rejectedColor : validColor);
                    // formatDecimal keeps at most four decimals, drops trailing zeros and uses no
                    // grouping, so a quantity of 12.50000 prints as 12.5 in a locale with a dot
                    // separator; the display unit, when present, is added after a space.
                    String quantity = BigDecimalUtils.formatDecimal(details.quantity, null);
                    if (!TextUtils.isEmpty(details.displayUnit)) {
                        quantity = ViewInflater.startBuilder(quantity, " ").append(details.displayUnit).toString();
                    }
                    eventHolder.quantity.setText(quantity);
                    quantityLayout.setVisibility(View.VISIBLE);
                    // The causal line appears only for rejected records, and is hidden otherwise
                    // so a reused row doesn't keep an earlier causal.
                    if (isRejected) {
                        rejectedCausal.setText(!TextUtils.isEmpty(details.rejectedCausal) ? details.rejectedCausal : " -");
                        rejectedCausal.setVisibility(View.VISIBLE);
                    } else {
                        rejectedCausal.setVisibility(View.GONE);
                    }
                } else {
                    // The completion row uses a fixed title and hides the warning, quantity and
                    // causal views that a previous binding may have shown.
                    eventHolder.title.setText(R.string.shipments_check_records_history_fragment_event_completion);
                    warningLayout.setVisibility(View.GONE);
                    quantityLayout.setVisibility(View.GONE);
                    rejectedCausal.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(details.operatorName)) {
                    eventHolder.operatorText.setText(details.operatorName);
                    operatorLayout.setVisibility(View.VISIBLE);
                } else {
                    operatorLayout.setVisibility(View.GONE);
                }
                // Notes never show on the completion row, even when one is present.
                if (!isCompletion && !TextUtils.isEmpty(details.note)) {
                    eventHolder.noteText.setText(details.note);
                    noteLayout.setVisibility(View.VISIBLE);
                } else {
                    noteLayout.setVisibility(View.GONE);
                }
                // A row can be changed only when it is not the completion and the record list is
                // not locked.
                final boolean isEditable = !isCompletion && !fragmentState.data.locked;
                // && binds tighter than ||, so a warning needs an editable row and either an
                // expected article with an unexpected display unit, or an unconvertible unit. For
                // example an unexpected article with a convertible unit is no warning and gets the
                // edit icon, while an unconvertible unit gets the delete icon.
                final boolean isWarning = isEditable && (details.articleExpected && !details.displayUnitExpected || !details.displayUnitConvertible);

                // Edit and delete never show together; each tag holds the details only while its
                // icon is visible, so the listener reads the tapped record and a reused row keeps
                // no old record in a hidden icon.
                editIcon.setTag(isEditable && !isWarning ? details : null);
                editIcon.setVisibility(isEditable && !isWarning ? View.VISIBLE : View.GONE);

                deleteIcon.setTag(isWarning ? details : null);
                deleteIcon.setVisibility(isWarning ? View.VISIBLE : View.GONE);

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewType type = ViewType.values()[viewType];
        RecyclerView.ViewHolder viewHolder = null;
        switch (type) {
            case EVENT:
                final View view = ViewInflater.inflate(parent, R.layout.fragment_shipments_check_records_history_row_event, parent, false);

                // The listeners are read when the holder is created, so replacing editListener or
                // deleteListener later doesn't reach rows already created.
                final RecordClickListener editListener = this.editListener;
                final RecordClickListener deleteListener = this.deleteListener;

                final CheckRecordViewHolder holder = new CheckRecordViewHolder(view);
                holder.timestamp = view.findViewById(R.id.timestampTV);
                holder.title = view.findViewById(R.id.titleTV);
                holder.warningLayout = view.findViewById(R.id.warningLayout);
                holder.warningText = view.findViewById(R.id.warningTV);
                holder.quantityLayout = view.findViewById(R.id.quantityLayout);
                holder.quantityLabel = view.findViewById(R.id.quantityLabelTV);
                holder.quantity = view.findViewById(R.id.quantityTV);
                holder.rejectedCausal = view.findViewById(R.id.rejectedCausalTV);
                holder.operatorLayout = view.findViewById(R.id.operatorLayout);
                holder.operatorText = view.findViewById(R.id.operatorTV);
                holder.noteLayout = view.findViewById(R.id.noteLayout);
                holder.noteText = view.findViewById(R.id.noteTV);
                holder.editIcon = view.findViewById(R.id.editIV);
                holder.editIcon.setOnClickListener(editListener);
                holder.deleteIcon = view.findViewById(R.id.deleteIV);
                holder.deleteIcon.setOnClickListener(deleteListener);
                viewHolder = holder;
                break;
        }
        // For any type other than EVENT no holder is built and null is returned.
        return viewHolder;
    }
}
