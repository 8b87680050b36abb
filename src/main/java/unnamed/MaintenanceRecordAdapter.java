/*
 * Binds the record dialog's rows from the ItemStateRegistry. The title row edits state.primaryRef,
 * and each maintenance row edits the MaintenanceReport that state.getStateForPosition returns for
 * its position. Every edit calls changed(), which updates the change tracker and the OK button.
 * Listeners are attached once in onCreateViewHolder and look up their position when they fire,
 * because a holder is reused at other positions. onBindViewHolder only copies state into the
 * views, through setText, so fields that already match do not refire their watchers.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ItemStateRegistry;
import it.mimedex.iriday.MaintenanceNewRecordDialogFragment;
import it.mimedex.iriday.mes.R;

/**
 * Form of the maintenance record dialog over state.layout.list: a title row with the session
 * values (worked hours, worked quantity in the item's unit), then one row per maintenance of the
 * item: chosen (checkbox), extraordinary, hours spent, notes. Every edit goes to state and
 * re-checks the OK button.
 */
public final class MaintenanceRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ItemStateRegistry state;
    /**
     * Must be the MaintenanceNewRecordDialogFragment itself, because changed() casts it to call
     * updateOkButton.
     */
    public ChangeTracker changeTracker;
    /**
     * Colour values, not resource ids, set with setBackgroundColor on rows whose maintenance is
     * not chosen.
     */
    public int disabledNormalBackground;
    public int disabledDeletedBackground;

    /** A TextWatcher that hands the new text to an action. */
    public interface TextAction {
        void onText(String text);
    }

    /**
     * Only afterTextChanged reaches the action, with the whole new text; the other two callbacks
     * do nothing.
     */
    public static TextWatcher watcher(TextAction action) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                action.onText(s.toString());
            }
        };
    }

    final void changed() {
        changeTracker.onChange();
        ((MaintenanceNewRecordDialogFragment) changeTracker).updateOkButton();
    }

    @Override
    public int getItemCount() {
        return state.layout.list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type's ordinal is the view type, and onCreateViewHolder turns it back with
        // values()[viewType].
        return state.layout.list.get(position).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (MaintenanceRecordRowType.values()[viewType]) {
            case TITLE_INSERT:
            case TITLE_EDIT: {
                View view = inflater.inflate(R.layout.dialog_fragment_maintenances_new_record_title_row, parent, false);
                EditText hours = view.findViewById(R.id.timeWorkedET);
                EditText quantity = view.findViewById(R.id.processedQuantityET);
                // the edited session's time shows only when editing; the header's colour tells insert from edit
                boolean isEdit = viewType == MaintenanceRecordRowType.TITLE_EDIT.ordinal();
                TextView timestamp = view.findViewById(R.id.timestampTV);
                timestamp.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                if (isEdit) timestamp.setText(DateTimeFormatUtil.formatDateTime(1, 2, state.selection.timestamp));
                view.findViewById(R.id.headerLL).setBackgroundColor(ContextCompat.getColor(parent.getContext(), isEdit
                        ? R.color.maintenances_new_record_fragment_title_edit_background : R.color.maintenances_new_record_fragment_title_insert_background));
                hours.addTextChangedListener(watcher(text -> {
                    // a worked time that is no number is marked
                    hours.setError(null);
                    // A blank value raises no error; other text must parse as a double, so "1.5"
                    // passes and "1,5" is marked. The text is stored either way, so state keeps
                    // what was typed.
                    if (!StringUtils.isBlank(text)) {
                        try {
                            Double.parseDouble(text);
                        } catch (NumberFormatException e) {
                            // An empty message still marks the field as in error.
                            hours.setError("");
                        }
                    }
                    state.primaryRef.timeWorked = text;
                    changed();
                }));
                quantity.addTextChangedListener(watcher(text -> {
                    // Each keystroke builds a new QuantityValue from the text and the unit's flag;
                    // when it is not usable, its status supplies the error message.
                    state.primaryRef.processedQuantity = new QuantityValue(text, state.primaryRef.unit.flag);
                    QuantityValue value = state.primaryRef.processedQuantity;
                    quantity.setError(value.isUsable() ? null : ErrorFormatter.getValidationError(value.status));
                    changed();
                }));
                return new RecyclerView.ViewHolder(view) {};
            }
            case NO_MAINTENANCES:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.dialog_fragment_maintenances_new_record_no_maintenances_row, parent, false)) {};
            default: {
                View view = inflater.inflate(R.layout.dialog_fragment_maintenances_new_record_maintenance_row, parent, false);
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {};
                CheckBox selected = view.findViewById(R.id.selectedCB);
                // A click listener rather than a checked-change one, so setChecked in
                // onBindViewHolder does not toggle the report. The row's type flips between
                // MAINTENANCE_ENABLED and MAINTENANCE_DISABLED, and notifyItemChanged rebinds the
                // row, which shows or hides its details.
                selected.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    // There is no position while the holder is being laid out or removed; the tap
                    // is then dropped.
                    if (position == RecyclerView.NO_POSITION) return;
                    MaintenanceRecordRow row = state.layout.list.get(position);
                    MaintenanceReport report = state.getStateForPosition(position);
                    report.selected = !report.selected;
                    row.type = report.selected ? MaintenanceRecordRowType.MAINTENANCE_ENABLED : MaintenanceRecordRowType.MAINTENANCE_DISABLED;
                    notifyItemChanged(position);
                    changed();
                });
                ((CheckBox) view.findViewById(R.id.extraordinaryCB)).setOnCheckedChangeListener((b, checked) -> {
                    // This checked-change listener also runs when onBindViewHolder changes the box
                    // to the report's value; it writes that same value back and calls changed().
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    state.getStateForPosition(position).extraordinary = checked;
                    changed();
                });
                ((EditText) view.findViewById(R.id.hoursET)).addTextChangedListener(watcher(text -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // A maintenance's hours are stored as typed and not parsed here, unlike the
                    // title's worked time.
                    state.getStateForPosition(position).hours = text;
                    changed();
                }));
                ((EditText) view.findViewById(R.id.notesET)).addTextChangedListener(watcher(text -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    state.getStateForPosition(position).notes = text;
                    changed();
                }));
                return holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MaintenanceRecordRow row = state.layout.list.get(position);
        View view = holder.itemView;
        switch (row.type) {
            case TITLE_INSERT:
            case TITLE_EDIT: {
                ((TextView) view.findViewById(R.id.titleTV)).setText(row.type == MaintenanceRecordRowType.TITLE_EDIT
                        ? R.string.maintenances_new_record_fragment_edit_title : R.string.maintenances_new_record_fragment_insert_title);
                ((TextView) view.findViewById(R.id.labelTV)).setText(state.label);
                setText(view.findViewById(R.id.timeWorkedET), state.primaryRef.timeWorked);
                // Without a unit there is no worked quantity, so its section is hidden and left
                // unfilled.
                boolean hasUnit = state.primaryRef.unit != null;
                view.findViewById(R.id.processedQuantityLL).setVisibility(hasUnit ? View.VISIBLE : View.GONE);
                if (hasUnit) {
                    QuantityValue quantity = state.primaryRef.processedQuantity;
                    // Shows the typed input if there is any, else the stored value in plain
                    // notation (12.50 stays "12.50", 1E+3 shows as "1000"), else empty text.
                    setText(view.findViewById(R.id.processedQuantityET), quantity == null ? null
                            : quantity.input != null ? quantity.input : quantity.isNullOrEmpty() ? null : quantity.value.toPlainString());
                    ((TextView) view.findViewById(R.id.unitTV)).setText(state.primaryRef.unit.textValue);
                }
                break;
            }
            case NO_MAINTENANCES:
                break;
            default: {
                // Only maintenance rows reach this branch; getStateForPosition maps the position
                // to that maintenance's report.
                MaintenanceReport report = state.getStateForPosition(position);
                boolean enabled = row.type == MaintenanceRecordRowType.MAINTENANCE_ENABLED;
                ((CheckBox) view.findViewById(R.id.selectedCB)).setChecked(report.selected);
                MaintenanceAdapter.setLabels(row.code, row.description, view.findViewById(R.id.mainLabelTV), view.findViewById(R.id.secondaryLabelTV));
                view.findViewById(R.id.detailsLL).setVisibility(enabled ? View.VISIBLE : View.GONE);
                if (enabled) {
                    // Clears any disabled colour left from an earlier bind, because holders are
                    // reused.
                    view.setBackground(null);
                    ((CheckBox) view.findViewById(R.id.extraordinaryCB)).setChecked(report.extraordinary);
                    setText(view.findViewById(R.id.hoursET), report.hours);
                    setText(view.findViewById(R.id.notesET), report.notes);
                } else {
                    // a saved maintenance taken out of the record shows as deleted
                    view.setBackgroundColor(state.isSecondaryOnly(row.id) ? disabledDeletedBackground : disabledNormalBackground);
                }
                break;
            }
        }
    }

    /** Sets the field's text only when it differs, so its watcher does not loop. */
    static void setText(EditText editText, String text) {
        String current = editText.getText().toString();
        // Null shows as empty text. Equal text is not set again, since that would refire the
        // watcher and call changed() with no real edit.
        String wanted = text == null ? "" : text;
        if (!current.equals(wanted)) {
            editText.setText(wanted);
        }
    }
}
