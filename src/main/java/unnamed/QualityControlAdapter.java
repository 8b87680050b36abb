/*
 * Drives the rows of a quality control dialog from a shared QualityControlState: rows gives the
 * list, and each row's kind picks its layout and holder, while group and control states are looked
 * up by id at bind time. Clicks on a group's executed check or passed switch copy the choice onto
 * every control of that group. Clicks on a control update it and recompute whether its group
 * passed. Text watchers in the holders write the quantity, the record notes and the control notes
 * straight back into the model and report edits through host.onChange. After each click the whole
 * list is rebound, so colours and visibility follow the new state.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import it.mimedex.iriday.ArticleStage;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.QualityCheckDialogFragment;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

/**
 * Rows of the quality control dialog. The row list is model.rows. Group state lives in
 * model.groupStates keyed by group id, and control state lives in model.controlStates keyed by
 * control id.
 */
public final class QualityControlAdapter extends RecyclerView.Adapter {
    static {
        DebugLog.makeLogTag("QualityAdapter");
    }

    public final QualityControlState model;
    public final QualityCheckDialogFragment host;
    public final ArticleStage controller;

    /**
     * Colours are resolved once, from the application context, when the adapter is built; later
     * theme or resource changes are not picked up by this adapter.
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

    public final View.OnClickListener clickListener;
    public final View.OnClickListener controlListener;

    public QualityControlAdapter(QualityCheckDialogFragment host,
                                 ArticleStage articleStage,
                                 QualityControlState qualityData) {
        this.host = host;
        this.controller = articleStage;
        this.model = qualityData;
        // listeners are created once the adapter's data is assigned
        this.clickListener = this::onGroupClick;
        this.controlListener = this::onControlClick;
    }

    @Override
    public int getItemCount() {
        // The count is the size of model.rows, so rows added to or removed from that list need a
        // notify call before they are shown.
        return ((ArrayList) model.rows).size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ordinal of the row's RecordKind. onCreateViewHolder turns it
        // back with values(), so both must use the same enum.
        return ((RecordRow) ((ArrayList) model.rows).get(position)).kind.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType that did not come from getItemViewType would index outside values() and
        // throw.
        RecordKind type = RecordKind.values()[viewType];
        switch (type) {
            case HEADER:
                View layout = ViewInflater.inflate(parent, R.layout.dialog_fragment_quality_control_row_header, parent, false);
                // The quantity field is shown for grouped stages, or when the stage info carries a
                // quantity.
                boolean headerVisible = controller.isGroup() || (controller.stageInfo != null && controller.stageInfo.quantity != null);
                return new HeaderViewHolder(layout, model, headerVisible, host);

            case RECORD_NOTE2:
                layout = ViewInflater.inflate(parent, R.layout.dialog_fragment_quality_control_row_note, parent, false);
                // Both note kinds share one layout, and the NoteType given here fixes, for the
                // holder's life, which model field its watcher writes. The two kinds are separate
                // view types, so a holder is never rebound to the other note.
                return new NoteViewHolder(layout, NoteType.Note2, model, host);

            case RECORD_NOTE:
                layout = ViewInflater.inflate(parent, R.layout.dialog_fragment_quality_control_row_note, parent, false);
                return new NoteViewHolder(layout, NoteType.Note, model, host);

            case GROUP:
                layout = ViewInflater.inflate(parent, R.layout.dialog_fragment_quality_control_row_group, parent, false);
                // Group and control holders share the adapter's two click listeners instead of
                // creating one per row.
                return new GroupViewHolder(layout, clickListener);

            case GROUP_BOTTOM:
                layout = ViewInflater.inflate(parent, R.layout.dialog_fragment_quality_control_row_group_bottom, parent, false);
                return new MultiActionViewHolder(layout, false);

            case CONTROL:
                layout = ViewInflater.inflate(parent, R.layout.dialog_fragment_quality_control_row_control, parent, false);
                return new ControlViewHolder(controlListener, layout);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecordRow item = (RecordRow) ((ArrayList) model.rows).get(position);
        // Each case casts to the holder that onCreateViewHolder made for the same kind.
        switch (item.kind) {
            case HEADER: {
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                final TextView textView = holder.stageTextView;
                if (controller.isGroup()) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(controller.getLabel());
                    textView.setVisibility(View.VISIBLE);
                }
                // The summary shows model.quantity.value, which the header's watcher sets to the
                // validation error text or null.
                holder.summaryTextView.setText(model.quantity.value);
                break;
            }

            // The group bottom row takes its background from the same group state as the group
            // row, so both change together after a click.
            case GROUP_BOTTOM: {
                // The row must carry a group with an entry in groupStates; otherwise get returns
                // null and the field read throws.
                ControlState stateData = (ControlState) ((SparseArray) model.groupStates).get(item.group.id);
                // Enabled and passed gives the passed colour, enabled but not passed the other one.
                // Not enabled overrides both with the disabled colour.
                int backgroundColor = stateData.enabled ?
                        stateData.passed ? passedBackgroundColor : notPassedBackgroundColor
                        :
                        disabledBackgroundColor;
                viewHolder.itemView.setBackgroundColor(backgroundColor);
                break;
            }

            case GROUP: {
                GroupViewHolder groupHolder = (GroupViewHolder) viewHolder;
                final TextView nameTextView = groupHolder.nameTextView;
                ControlState stateData = (ControlState) ((SparseArray) model.groupStates).get(item.group.id);
                final View detailsLayout = groupHolder.detailsLayout;
                final TextView switchLabel = groupHolder.switchLabel;
                final SwitchMaterial switchView = groupHolder.passedSwitch;
                final View bottomLayout = groupHolder.bottomLayout;

                nameTextView.setText(item.group.description);
                // The name and the executed check follow the group's enabled flag even when its
                // details are hidden.
                nameTextView.setEnabled(stateData.enabled);
                groupHolder.enabledToggle.setChecked(stateData.enabled);

                int backgroundColor = stateData.enabled ?
                        stateData.passed ? passedBackgroundColor : notPassedBackgroundColor
                        :
                        disabledBackgroundColor;
                groupHolder.itemView.setBackgroundColor(backgroundColor);

                bottomLayout.setEnabled(stateData.enabled);
                // The bottom line is shown only for groups that require validity, whatever their
                // enabled state.
                bottomLayout.setVisibility(item.group.validityRequired ? View.VISIBLE : View.GONE);

                // A disabled group hides the passed switch and its label without updating them, so
                // they keep what the recycled view last showed until the group is enabled again.
                if (stateData.enabled) {
                    switchView.setChecked(stateData.passed);
                    switchView.setEnabled(stateData.enabled);

                    int labelStringId = stateData.passed ? R.string.quality_control_dialog_passed : R.string.quality_control_dialog_not_passed;
                    switchLabel.setText(labelStringId);

                    int labelTextColor = stateData.enabled ?
                            stateData.passed ? switchLabelPassedTextColor : switchLabelNotPassedTextColor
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
                ControlState stateData = (ControlState) ((SparseArray) model.controlStates).get(item.control.id);
                final View layout = holder.rowLayout;
                final View noteLayout = holder.noteLayout;
                final TextView desc = holder.switchLabel;
                final SwitchMaterial switchView = holder.passedSwitch;
                final TextView nameTextView = holder.nameTextView;

                // The inner row layout reflects the control's own enabled state, while itemView
                // below takes the parent group's colour, so the outer view matches the group row
                // above it.
                int layoutBackgroundColor = stateData.enabled ?
                        controlEnabledBackgroundColor :
                        disabledBackgroundColor;
                layout.setBackgroundColor(layoutBackgroundColor);

                nameTextView.setText(item.control.description);
                nameTextView.setEnabled(stateData.enabled);
                holder.enabledToggle.setChecked(stateData.enabled);

                ControlState parentStateData = (ControlState) ((SparseArray) model.groupStates).get(item.control.group.id);
                int backgroundColor = parentStateData.enabled ?
                        parentStateData.passed ? passedBackgroundColor : notPassedBackgroundColor
                        :
                        disabledBackgroundColor;
                holder.itemView.setBackgroundColor(backgroundColor);

                if (stateData.enabled) {
                    switchView.setChecked(stateData.passed);
                    switchView.setEnabled(stateData.enabled);

                    // binding marks this setText as programmatic. The note watcher still writes
                    // the same text back to the control, but it skips host.onChange, so binding is
                    // not counted as a user edit.
                    holder.binding = true;
                    holder.noteTextView.setText(stateData.note);
                    holder.binding = false;
                    // Required notes get an orange hint, and optional ones a grey hint.
                    if (item.control.noteRequired) {
                        holder.noteTextView.setHint(R.string.nota_obbligatoria_hint);
                        holder.noteTextView.setHintTextColor(lightOrangeColor);
                    } else {
                        holder.noteTextView.setHint(R.string.nota_opzionale_hint);
                        holder.noteTextView.setHintTextColor(lightGreyColor);
                    }

                    int descStringId = stateData.passed ? R.string.quality_control_dialog_passed : R.string.quality_control_dialog_not_passed;
                    desc.setText(descStringId);

                    int textColor = stateData.enabled ?
                            stateData.passed ? switchLabelPassedTextColor : switchLabelNotPassedTextColor
                            :
                            switchLabelDisabledTextColor;
                    desc.setTextColor(textColor);

                    noteLayout.setVisibility(View.VISIBLE);
                } else {
                    noteLayout.setVisibility(View.GONE);
                }
                break;
            }
            case RECORD_NOTE: {
                NoteViewHolder holder = (NoteViewHolder) viewHolder;
                String noteText = (String) model.recordNote;
                // Same guard as for control notes: the record note is written back unchanged,
                // without flagging an edit.
                holder.binding = true;
                holder.noteTextView.setText(noteText);
                holder.binding = false;
                break;
            }
            case RECORD_NOTE2: {
                NoteViewHolder holder = (NoteViewHolder) viewHolder;
                String noteText = (String) model.recordNote2;
                holder.binding = true;
                holder.noteTextView.setText(noteText);
                holder.binding = false;
                break;
            }
        }
    }

    /**
     * Returns true when any listed control is enabled but not passed; an empty list gives false.
     * The values are control ids, and each must have an entry in model.controlStates. A missing key
     * yields null and the field read then throws.
     */
    public boolean hasPendingFailure(ArrayList<Integer> messages) {
        for (int resId : messages) {
            // Example: for controls 3 (enabled, passed) and 5 (enabled, not passed) this returns
            // true at 5. A disabled control never counts, whatever its passed flag.
            if (((ControlState) ((SparseArray) model.controlStates).get(resId)).enabled
                    && !((ControlState) ((SparseArray) model.controlStates).get(resId)).passed) {
                return true;
            }
        }
        return false;
    }

    /** The two record notes of the dialog. */
    public enum NoteType { Note, Note2 }

    /** Executed or passed toggled on a group row: the choice is copied to each of its controls. */
    private void onGroupClick(View view) {
        // The change is reported before the position check, so a click during a pending layout
        // still marks the dialog changed but edits nothing.
        host.onChange();
        // Each holder tags its toggles with itself, so the clicked view leads back to the holder
        // and its current adapter position. NO_POSITION means the holder is detached or its
        // position is pending.
        int position = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        QualityGroup group = model.rows.get(position).group;
        boolean checked = ((CompoundButton) view).isChecked();
        // The executed check has id enabledCB; any other clicked view is taken as the passed
        // switch.
        boolean executed = view.getId() == R.id.enabledCB;
        // The group state is changed in place, so the change lands directly in the shared model.
        ControlState groupState = model.groupStates.get(group.id);
        if (executed) {
            groupState.enabled = checked;
        } else {
            groupState.passed = checked;
        }
        // Every control of the group is overwritten, so toggling a group discards individual
        // choices; for example, unchecking executed disables all of its controls.
        for (int controlId : group.controlIds) {
            ControlState controlState = model.controlStates.get(controlId);
            if (executed) {
                controlState.enabled = checked;
            } else {
                controlState.passed = checked;
            }
        }
        // The full rebind refreshes the colours of the group row, its bottom row and every control
        // row.
        notifyDataSetChanged();
    }

    /** Executed or passed toggled on a control row; its group passes while no control fails. */
    private void onControlClick(View view) {
        host.onChange();
        int position = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The row at this position is a control row, since only control holders carry this
        // listener.
        ControlRow control = model.rows.get(position).control;
        ControlState controlState = model.controlStates.get(control.id);
        if (view.getId() == R.id.enabledCB) {
            controlState.enabled = ((CompoundButton) view).isChecked();
        } else {
            controlState.passed = ((CompoundButton) view).isChecked();
        }
        // Only the group's passed flag is recomputed, from all the controls listed in
        // groupControlIds, and not its enabled flag. One enabled failing control makes it false,
        // and a group whose controls are all disabled passes.
        model.groupStates.get(control.group.id).passed = !hasPendingFailure(control.groupControlIds);
        notifyDataSetChanged();
    }

    /** Runs after each edit of a text field. */
    private abstract static class AfterTextWatcher implements TextWatcher {
        /**
         * The two earlier callbacks do nothing, so subclasses implement only afterTextChanged.
         */
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override public abstract void afterTextChanged(Editable s);
    }

    /** Stage label, and the controlled quantity (shown when the stage has one) with its error. */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView stageTextView;
        public final TextView summaryTextView;
        public final EditText quantityEditText;

        public HeaderViewHolder(View view, QualityControlState model, boolean headerVisible, QualityCheckDialogFragment host) {
            super(view);
            stageTextView = view.findViewById(R.id.stageTV);
            summaryTextView = view.findViewById(R.id.summaryTV);
            quantityEditText = view.findViewById(R.id.quantityET);
            // headerVisible is computed when the holder is created, so a later change in the stage
            // shows only once views are recreated.
            view.findViewById(R.id.quantityLayout).setVisibility(headerVisible ? View.VISIBLE : View.GONE);
            // The text is set before the watcher is added, so this initial fill neither calls
            // host.onChange nor rewrites the model.
            quantityEditText.setText(model.quantity.label);
            quantityEditText.addTextChangedListener(new AfterTextWatcher() {
                @Override public void afterTextChanged(Editable s) {
                    host.onChange();
                    // Each edit reparses the text. label keeps the raw text; value gets the
                    // validation error only when the text is not usable; timestamp gets the scaled
                    // value only when it is valid. Otherwise value and timestamp become null.
                    QuantityValue quantity = new QuantityValue(s.toString(), false);
                    model.quantity.label = s.toString();
                    model.quantity.value = quantity.isUsable() ? null : ErrorFormatter.getValidationError(quantity.status);
                    model.quantity.timestamp = quantity.isValid() ? Long.valueOf(quantity.scaledValue) : null;
                    // The summary is updated here directly because the holder is not rebound while
                    // the user types.
                    summaryTextView.setText(model.quantity.value);
                }
            });
        }
    }

    /** A record note (Note or Note2). */
    public static final class NoteViewHolder extends RecyclerView.ViewHolder {
        public final EditText noteTextView;
        /**
         * Set by onBindViewHolder around its setText, so that filling the field is not reported as
         * an edit.
         */
        private boolean binding;

        public NoteViewHolder(View view, NoteType type, QualityControlState model, QualityCheckDialogFragment host) {
            super(view);
            noteTextView = view.findViewById(R.id.noteET);
            // The hint tells the user which of the two record notes this row edits.
            noteTextView.setHint(type == NoteType.Note ? R.string.nota : R.string.quality_control_dialog_note2);
            noteTextView.addTextChangedListener(new AfterTextWatcher() {
                @Override public void afterTextChanged(Editable s) {
                    if (!binding) host.onChange();
                    if (type == NoteType.Note) {
                        model.recordNote = s.toString();
                    } else {
                        model.recordNote2 = s.toString();
                    }
                }
            });
        }
    }

    /** A group row: executed check, passed switch, and the validity-required line. */
    public static final class GroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameTextView;
        public final View detailsLayout;
        public final TextView switchLabel;
        public final SwitchMaterial passedSwitch;
        public final View bottomLayout;
        public final CompoundButton enabledToggle;

        public GroupViewHolder(View view, View.OnClickListener listener) {
            super(view);
            nameTextView = view.findViewById(R.id.nameTV);
            detailsLayout = view.findViewById(R.id.detailsLayout);
            switchLabel = view.findViewById(R.id.switchLabelTV);
            passedSwitch = view.findViewById(R.id.passedSW);
            bottomLayout = view.findViewById(R.id.bottomLayout);
            enabledToggle = view.findViewById(R.id.enabledCB);
            // The tag is how onGroupClick finds the row; it is set once because the holder stays
            // with its view when recycled.
            enabledToggle.setTag(this);
            passedSwitch.setTag(this);
            enabledToggle.setOnClickListener(listener);
            passedSwitch.setOnClickListener(listener);
        }
    }

    /** A control row: executed check, passed switch and its note. */
    public final class ControlViewHolder extends RecyclerView.ViewHolder {
        public final View rowLayout;
        public final View noteLayout;
        public final TextView switchLabel;
        public final SwitchMaterial passedSwitch;
        public final TextView nameTextView;
        public final CompoundButton enabledToggle;
        public final EditText noteTextView;
        private boolean binding;

        public ControlViewHolder(View.OnClickListener listener, View view) {
            super(view);
            rowLayout = view.findViewById(R.id.rowLayout);
            noteLayout = view.findViewById(R.id.noteLayout);
            switchLabel = view.findViewById(R.id.switchLabelTV);
            passedSwitch = view.findViewById(R.id.passedSW);
            nameTextView = view.findViewById(R.id.nameTV);
            enabledToggle = view.findViewById(R.id.enabledCB);
            noteTextView = view.findViewById(R.id.noteET);
            enabledToggle.setTag(this);
            passedSwitch.setTag(this);
            enabledToggle.setOnClickListener(listener);
            passedSwitch.setOnClickListener(listener);
            noteTextView.addTextChangedListener(new AfterTextWatcher() {
                @Override public void afterTextChanged(Editable s) {
                    // The position is read on each edit because a recycled holder serves different
                    // controls. The note goes to whichever control row the holder is bound to now,
                    // and edits made while it has no position are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        if (!binding) host.onChange();
                        model.controlStates.get(model.rows.get(position).control.id).note = s.toString();
                    }
                }
            });
        }
    }
}
