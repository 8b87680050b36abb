package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import it.mimedex.iriday.ArticleStage;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.QualityDialogFragment;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

/**
 * Rows of the quality control dialog. The row list is model.tintResIds. Group state lives in
 * model.tintResIdsB keyed by group position, and control state lives in model.tintResIdsC keyed by
 * control id.
 */
public final class QualityControlAdapter extends RecyclerView.Adapter {
    static {
        DebugLog.makeLogTag("QualityAdapter");
    }

    public final TicketData model;
    public final QualityDialogFragment host;
    public final ArticleStage controller;

    /**
     * These colours are resolved once per adapter from the application context, so later resource
     * changes reach them only through a new adapter.
     */
    public final int passedBackgroundColor = ContextCompat.getColor(MyApplication.appContext, R.color.quality_control_group_passed_background);
    public final int notPassedBackgroundColor = ContextCompat.getColor(MyApplication.appContext, R.color.quality_control_group_not_passed_background);
    public final int disabledBackgroundColor = ContextCompat.getColor(MyApplication.appContext, R.color.quality_control_group_disabled_background);
    public final int controlEnabledBackgroundColor = ContextCompat.getColor(MyApplication.appContext, R.color.quality_control_control_enabled_background);

    public final int switchLabelPassedTextColor = ContextCompat.getColor(MyApplication.appContext, R.color.quality_control_switch_label_passed_textcolor);
    public final int switchLabelNotPassedTextColor = ContextCompat.getColor(MyApplication.appContext, R.color.quality_control_switch_label_not_passed_textcolor);
    public final int switchLabelDisabledTextColor = ContextCompat.getColor(MyApplication.appContext, R.color.quality_control_switch_label_disabled_textcolor);

    public final int lightGreyColor = ContextCompat.getColor(MyApplication.appContext, R.color.grigio_chiaro);
    public final int lightOrangeColor = ContextCompat.getColor(MyApplication.appContext, R.color.arancione_chiaro);

    public final ListenerDispatcher clickListener;
    public final ControllerHolder controlListener;

    public QualityControlAdapter(QualityDialogFragment host,
                                 ArticleStage articleStage,
                                 TicketData qualityData) {
        this.host = host;
        this.controller = articleStage;
        this.model = qualityData;
        // listeners are created once the adapter's data is assigned
        this.clickListener = new ListenerDispatcher(this, 2);
        this.controlListener = new ControllerHolder(this);
    }

    @Override
    public int getItemCount() {
        return ((ArrayList) model.tintResIds).size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ordinal of the row's RecordItemType. onCreateViewHolder turns it
        // back with values(), so both must use the same enum.
        return ((RecordItem) ((ArrayList) model.tintResIds).get(position)).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecordItemType type = RecordItemType.values()[viewType];
        switch (type) {
            case HEADER:
                View layout = ViewUtils.inflateView(parent, R.layout.dialog_fragment_quality_control_row_header, parent, false);
                // The header block is shown for a group stage, or for a single stage whose header
                // flag is set.
                boolean headerVisible = controller.isGroup() || controller.stageDetail.header.headerFlag;
                return new HeaderViewHolder(layout, model, headerVisible, host);

            // Both note kinds share one layout; only the NoteType given to the holder differs.
            case NOTE_2:
                layout = ViewUtils.inflateView(parent, R.layout.dialog_fragment_quality_control_row_note, parent, false);
                return new NoteViewHolder(layout, NoteType.Note2, model, host);

            case NOTE:
                layout = ViewUtils.inflateView(parent, R.layout.dialog_fragment_quality_control_row_note, parent, false);
                return new NoteViewHolder(layout, NoteType.Note, model, host);

            case GROUP:
                layout = ViewUtils.inflateView(parent, R.layout.dialog_fragment_quality_control_row_group, parent, false);
                return new GroupViewHolder(layout, clickListener);

            case GROUP_BOTTOM:
                layout = ViewUtils.inflateView(parent, R.layout.dialog_fragment_quality_control_row_group_bottom, parent, false);
                return new MultiActionViewHolder(layout, false);

            case CONTROL:
                layout = ViewUtils.inflateView(parent, R.layout.dialog_fragment_quality_control_row_control, parent, false);
                return new ControlViewHolder(controlListener, layout);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each case casts the holder to the class that onCreateViewHolder built for the same item
        // type.
        RecordItem item = (RecordItem) ((ArrayList) model.tintResIds).get(position);
        switch (item.type) {
            case HEADER: {
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                final TextView textView = holder.stageTextView;
                // Visibility is set on both branches because holders are recycled between rows.
                if (controller.isGroup()) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(controller.stageDetail.header.title);
                    textView.setVisibility(View.VISIBLE);
                }
                holder.summaryTextView.setText(((QualityHeader) model.autoMetadataHolder).text);
                break;
            }

            case GROUP_BOTTOM: {
                // The bottom strip uses the same colour rule as its GROUP row, so both ends of a
                // group match.
                ControlState stateData = (ControlState) ((SparseArray) model.tintResIdsB).get(item.group.position);
                // Enabled and visible means passed, and enabled but not visible means not passed.
                // Not enabled overrides both with the disabled colour.
                int backgroundColor = stateData.enabled ?
                        stateData.visible ? passedBackgroundColor : notPassedBackgroundColor
                        :
                        disabledBackgroundColor;
                viewHolder.itemView.setBackgroundColor(backgroundColor);
                break;
            }

            case GROUP: {
                GroupViewHolder groupHolder = (GroupViewHolder) viewHolder;
                final TextView nameTextView = groupHolder.nameTextView;
                ControlState stateData = (ControlState) ((SparseArray) model.tintResIdsB).get(item.group.position);
                final View detailsLayout = groupHolder.detailsLayout;
                final TextView switchLabel = groupHolder.switchLabel;
                final SwitchMaterial switchView = groupHolder.passedSwitch;
                final View bottomLayout = groupHolder.bottomLayout;

                nameTextView.setText((String) item.group.name);
                nameTextView.setEnabled(stateData.enabled);
                groupHolder.enabledToggle.setChecked(stateData.enabled);

                int backgroundColor = stateData.enabled ?
                        stateData.visible ? passedBackgroundColor : notPassedBackgroundColor
                        :
                        disabledBackgroundColor;
                groupHolder.itemView.setBackgroundColor(backgroundColor);

                bottomLayout.setEnabled(stateData.enabled);
                bottomLayout.setVisibility(item.group.bottomVisible ? View.VISIBLE : View.GONE);

                // The switch and label are refreshed only when enabled. When the group is disabled
                // the details are hidden, so stale values left in a recycled holder are never
                // seen.
                if (stateData.enabled) {
                    switchView.setChecked(stateData.visible);
                    switchView.setEnabled(stateData.enabled);

                    int labelStringId = stateData.visible ? R.string.quality_control_dialog_passed : R.string.quality_control_dialog_not_passed;
                    switchLabel.setText(labelStringId);

                    int labelTextColor = stateData.enabled ?
                            stateData.visible ? switchLabelPassedTextColor : switchLabelNotPassedTextColor
                            :
                            switchLabelDisabledTextColor;
                    switchLabel.setTextColor(labelTextColor);

                    detailsLayout.setVisibility(View.VISIBLE);
                } else {
                    detailsLayout.setVisibility(View.GONE);
                }
                break;
            }

            case CONTROL: {
                ControlViewHolder holder = (ControlViewHolder) viewHolder;
                // Unlike groups, controls are looked up by their id rather than by position.
                ControlState stateData = (ControlState) ((SparseArray) model.tintResIdsC).get(item.control.id);
                final View layout = holder.rowLayout;
                final View noteLayout = holder.noteLayout;
                final TextView desc = holder.switchLabel;
                final SwitchMaterial switchView = holder.passedSwitch;
                final TextView nameTextView = holder.nameTextView;

                // The inner row reflects the control's own enabled state, while the outer item
                // takes its parent group's colour.
                int layoutBackgroundColor = stateData.enabled ?
                        controlEnabledBackgroundColor :
                        disabledBackgroundColor;
                layout.setBackgroundColor(layoutBackgroundColor);

                nameTextView.setText((String) item.control.name);
                nameTextView.setEnabled(stateData.enabled);
                holder.enabledToggle.setChecked(stateData.enabled);

                ControlState parentStateData = (ControlState) ((SparseArray) model.tintResIdsB).get(((QualityGroup) item.control.group).position);
                int backgroundColor = parentStateData.enabled ?
                        parentStateData.visible ? passedBackgroundColor : notPassedBackgroundColor
                        :
                        disabledBackgroundColor;
                holder.itemView.setBackgroundColor(backgroundColor);

                if (stateData.enabled) {
                    switchView.setChecked(stateData.visible);
                    switchView.setEnabled(stateData.enabled);

                    holder.noteTextView.setText(stateData.title);
                    // Hint text and hint colour are both set on each branch, since a recycled
                    // holder may still carry the other kind.
                    if (item.control.noteRequired) {
                        holder.noteTextView.setHint(R.string.nota_obbligatoria_hint);
                        holder.noteTextView.setHintTextColor(lightOrangeColor);
                    } else {
                        holder.noteTextView.setHint(R.string.nota_opzionale_hint);
                        holder.noteTextView.setHintTextColor(lightGreyColor);
                    }

                    int descStringId = stateData.visible ? R.string.quality_control_dialog_passed : R.string.quality_control_dialog_not_passed;
                    desc.setText(descStringId);

                    int textColor = stateData.enabled ?
                            stateData.visible ? switchLabelPassedTextColor : switchLabelNotPassedTextColor
                            :
                            switchLabelDisabledTextColor;
                    desc.setTextColor(textColor);

                    noteLayout.setVisibility(View.VISIBLE);
                } else {
                    noteLayout.setVisibility(View.GONE);
                }
                break;
            }
            case NOTE: {
                NoteViewHolder holder = (NoteViewHolder) viewHolder;
                String noteText = (String) model.tintResIdsE;
                holder.noteTextView.setText(noteText);
                break;
            }
            case NOTE_2: {
                NoteViewHolder holder = (NoteViewHolder) viewHolder;
                String noteText = (String) model.autoMetadata;
                holder.noteTextView.setText(noteText);
                break;
            }
        }
    }

    /**
     * Returns true when any listed control is enabled but not passed; an empty list gives false.
     * The values are control ids, and each must have an entry in model.tintResIdsC. A missing key
     * yields null and the field read then throws.
     */
    public boolean hasPendingFailure(ArrayList<Integer> messages) {
        for (int resId : messages) {
            if (((ControlState) ((SparseArray) model.tintResIdsC).get(resId)).enabled
                    && !((ControlState) ((SparseArray) model.tintResIdsC).get(resId)).visible) {
                return true;
            }
        }
        return false;
    }
}
