/*
 * onBindViewHolder takes the TicketItem at each position and, by its kind, calls one Row helper
 * (show, edit, pick, date, check, priority or document), always after reset, because recycled
 * holders keep the listeners and visibility of their previous item. Editors get small lambdas that
 * write straight into data.ticket, either a field or attributeValues under the attribute id, so
 * the Ticket always holds what the form shows. Date picks and clear taps call notifyItemChanged so
 * the row rebinds with its new text and clear icon. highlightMissing only flips showMissing and
 * rebinds everything; the required-field error itself is set in Row.edit during binding.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.Consumer;

import it.mimedex.iriday.ContactSearchProvider;
import it.mimedex.iriday.TicketFragment;
import it.mimedex.iriday.UserSuggestionProvider;
import it.mimedex.iriday.mes.R;

/**
 * The rows of the ticket form (lookups.items built by TicketLoadTask): a label with either a
 * value, a text editor, a priority choice, a check box or a document preview. Editors write back
 * into the Ticket; after a refused save, empty required editors show an error.
 */
public final class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.Row> {
    /**
     * Used for strings, the activity that hosts the search dialog, the tickets state whose expiry
     * timer editing restarts, and the popup shown when no app opens a document.
     */
    public final TicketFragment fragment;
    public final TicketFormData data;
    /**
     * Only highlightMissing sets this, and nothing here sets it back, so once a save is refused
     * every later binding marks empty required editors.
     */
    public boolean showMissing;

    public TicketAdapter(TicketFragment fragment, TicketFormData data) {
        this.fragment = fragment;
        this.data = data;
    }

    /**
     * Rebinds every row, for use after data.ticket or data.lookups.items changes.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    /** After a save refused for a missing value: the empty required fields are marked. */
    public void highlightMissing() {
        showMissing = true;
        // A full rebind is needed because the error is only applied while an editor row is being
        // bound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Until a ticket is loaded the list is empty, so onBindViewHolder never dereferences a
        // null ticket.
        return data.ticket == null ? 0 : data.lookups.items.size();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every kind shares one layout; the Row helpers decide which of its views are visible.
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_ticket_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        Ticket t = data.ticket;
        TicketItem item = data.lookups.items.get(position);
        // Removes the previous item's TextWatcher and listeners first, otherwise typing in a
        // reused editor would also write into the field of the row it showed before.
        row.reset();
        switch (item.kind) {
            case HEADER:
                // The typology is the label; the value is "code - type", e.g. "T12 - Repair", or
                // just the type description while the ticket has no code.
                row.show(t.type.typologyDescription, t.code == null ? t.type.description : t.code + " - " + t.type.description);
                break;
            case TITLE_EDIT:
                // The title is always required and, through limit, capped at 255 characters with a
                // live counter.
                row.edit(R.string.ticket_fragment_title_label, t.title, false, InputType.TYPE_CLASS_TEXT, v -> t.title = v, true);
                row.limit(255);
                break;
            case DESCRIPTION_EDIT:
                // Multi-line, and required only when the ticket type demands a description.
                row.edit(R.string.ticket_fragment_description_label, t.description, true, InputType.TYPE_CLASS_TEXT, v -> t.description = v, t.type.descriptionRequired);
                break;
            case PRIORITY_EDIT:
                row.priority(t);
                break;
            case TITLE_READ:
                row.show(R.string.ticket_fragment_title_label, t.title);
                break;
            case DESCRIPTION_READ:
                row.show(R.string.ticket_fragment_description_label, t.description);
                break;
            case PRIORITY_READ:
                row.show(R.string.ticket_fragment_priority_label, t.priority == null ? null : t.priority.description);
                break;
            case OPENING_USER_READ:
                row.show(R.string.ticket_fragment_opening_user_label, t.openingUser == null ? null : UiUtils.joinNonEmpty(t.openingUser.firstName, t.openingUser.lastName, true));
                break;
            case CONTACT_READ:
                row.show(R.string.ticket_fragment_contact_label, t.contact == null ? null : t.contact.name);
                break;
            case CONTACT_EDIT:
                // The clear lambda is passed only when a contact is set, so an empty contact shows
                // no clear icon; a tap on the value opens the contact search.
                row.pick(R.string.ticket_fragment_contact_label, t.contact == null ? "" : t.contact.name, R.string.customer, new ContactSearchProvider(this),
                        t.contact == null ? null : () -> t.contact = null);
                break;
            case TICKET_MANAGER_EDIT:
                row.pick(R.string.ticket_fragment_manager_label, t.manager == null ? "" : UiUtils.joinNonEmpty(t.manager.firstName, t.manager.lastName, true), R.string.handledBy, new UserSuggestionProvider(this),
                        t.manager == null ? null : () -> t.manager = null);
                break;
            case TICKET_MANAGER_READ:
                row.show(R.string.ticket_fragment_manager_label, t.manager == null ? null : UiUtils.joinNonEmpty(t.manager.firstName, t.manager.lastName, true));
                break;
            case STEP_READ:
                row.show(R.string.ticket_fragment_step_label, t.step == null ? null : t.step.description);
                break;
            case OPENING_DATE_READ:
                row.show(R.string.ticket_fragment_opening_date_label, t.openDate == null ? null : t.openDate.getDisplayText());
                break;
            case OPENING_DATE_EDIT:
                // openDate must be non-null here, since its text and date are read directly; a
                // picked day is stored as a new DateValue built from LocalDate's ISO text, and no
                // clearer is passed, so the opening date cannot be emptied.
                row.date(fragment.getString(R.string.ticket_fragment_opening_date_label), t.openDate.getDisplayText(), t.openDate.date, d -> t.openDate = new DateValue(d.toString()), null);
                break;
            case CLOSING_DATE_EDIT:
                // Clearing replaces the closing date with an empty DateValue; the clear icon shows
                // only while its text is non-empty.
                row.date(fragment.getString(R.string.ticket_fragment_closing_date_label), t.closeDate.getDisplayText(), t.closeDate.date, d -> t.closeDate = new DateValue(d.toString()),
                        TextUtils.isEmpty(t.closeDate.text) ? null : () -> t.closeDate = new DateValue());
                break;
            case CLOSING_DATE_READ:
                row.show(R.string.ticket_fragment_closing_date_label, t.closeDate == null ? null : t.closeDate.getDisplayText());
                break;
            case COMPLETION_NOTES_READ:
                row.show(R.string.ticket_fragment_completion_note_label, t.completionNotes);
                break;
            case LABEL:
                row.show(item.label, null);
                break;
            case ATTRIBUTE_CHOICE:
                // A choice is only displayed: disabled and with no sink, so its state never
                // changes the ticket.
                row.check(item.choice.description, item.choice.isSelected, false, null);
                break;
            case SPACE:
                break;
            case ATTRIBUTE_CHECK_BOX: {
                AttributeData a = item.attribute;
                // In edit mode the value comes from the edited attributeValues, otherwise from the
                // stored value; Boolean.parseBoolean turns null or any text but "true" into
                // unchecked.
                boolean edit = item.editor == TicketEditorKind.CHECK_BOX_EDIT;
                String value = edit ? t.attributeValues.get(a.id) : a.value;
                // Each toggle stores the text "true" or "false" under the attribute id, which is
                // what isModified compares as a boolean.
                row.check(a.description, Boolean.parseBoolean(value), edit, checked -> t.attributeValues.put(a.id, Boolean.toString(checked)));
                break;
            }
            case ATTRIBUTE_DATE:
            case ATTRIBUTE_VALUE: {
                AttributeData a = item.attribute;
                // Read-only attributes show the stored value, not the edited one.
                if (item.editor == TicketEditorKind.READ) {
                    row.show(a.description, a.value);
                } else if (item.kind == TicketItemKind.ATTRIBUTE_DATE) {
                    // An attribute date is kept as epoch milliseconds in a string, a day in the device zone.
                    Long ms = null;
                    try {
                        // Long.valueOf throws NumberFormatException for null, "" or non-numeric
                        // text, so a missing or cleared date leaves ms null: empty text, a picker
                        // opening on today and no clear icon.
                        ms = Long.valueOf(t.attributeValues.get(a.id));
                    } catch (NumberFormatException e) {
                    }
                    // A picked day is written back as the epoch milliseconds of its start in the
                    // device zone; clearing writes "", which the next binding reads as no date.
                    row.date(a.description, ms == null ? "" : DateTimeFormatUtil.formatRelativeDate(3, ms), ms == null ? null : Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate(),
                            d -> t.attributeValues.put(a.id, Long.toString(d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())),
                            ms == null ? null : () -> t.attributeValues.put(a.id, ""));
                } else {
                    // INT gets signed whole numbers, DOUBLE and MONEY signed decimals, every other
                    // attribute type plain text.
                    int input = a.type == AttributeType.INT ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                            : a.type == AttributeType.DOUBLE || a.type == AttributeType.MONEY ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
                            : InputType.TYPE_CLASS_TEXT;
                    // Only TEXT_AREA_EDIT_MULTI_LINE gives a multi-line editor; any other editor
                    // kind reaching here gets a single-line one.
                    row.edit(a.description, t.attributeValues.get(a.id), item.editor == TicketEditorKind.TEXT_AREA_EDIT_MULTI_LINE, input,
                            v -> t.attributeValues.put(a.id, v), a.isRequired);
                }
                break;
            }
            case DOCUMENTS_TITLE:
                row.show(R.string.ticket_fragment_documents_label, null);
                break;
            case DOCUMENT_EDIT:
            case DOCUMENT_READ:
                // Both document kinds bind the same way; the tap opens the document either way.
                row.document(item.document);
                break;
        }
    }

    /**
     * Receives the editor's whole text after every change, not just when editing ends.
     */
    interface ValueSink {
        void set(String value);
    }

    interface CheckSink {
        void set(boolean checked);
    }

    /**
     * Holds every view of the row layout; reset hides them all and each helper shows only the
     * views its row kind uses.
     */
    public final class Row extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;
        final EditText editor;
        final Spinner spinner;
        final CheckBox checkBox;
        final ImageView image;
        final ImageView clear;
        final TextView maxChar;
        /**
         * The watcher currently attached to editor, kept so reset can detach it before the holder
         * is reused.
         */
        TextWatcher watcher;

        Row(View view) {
            super(view);
            label = view.findViewById(R.id.labelTV);
            value = view.findViewById(R.id.valueTV);
            editor = view.findViewById(R.id.valueET);
            spinner = view.findViewById(R.id.spinner);
            checkBox = view.findViewById(R.id.checkbox);
            image = view.findViewById(R.id.imageIV);
            clear = view.findViewById(R.id.clearIV);
            maxChar = view.findViewById(R.id.maxCharTV);
        }

        void reset() {
            if (watcher != null) editor.removeTextChangedListener(watcher);
            watcher = null;
            value.setOnClickListener(null);
            itemView.setOnClickListener(null);
            clear.setVisibility(View.GONE);
            // Cleared before check calls setChecked, so restoring a reused box does not fire the
            // previous item's sink.
            checkBox.setOnCheckedChangeListener(null);
            spinner.setOnItemSelectedListener(null);
            label.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
            editor.setVisibility(View.GONE);
            editor.setError(null);
            // Drops any length limit, so only rows that call limit keep one.
            editor.setFilters(new InputFilter[0]);
            maxChar.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        }

        void show(int labelRes, String text) {
            show(itemView.getContext().getString(labelRes), text);
        }

        void show(String labelText, String text) {
            label.setText(labelText);
            label.setVisibility(View.VISIBLE);
            // With null text only the label shows, as for headings; otherwise the text is passed
            // through UiUtils.fromHtml.
            if (text != null) {
                value.setText(UiUtils.fromHtml(text));
                value.setVisibility(View.VISIBLE);
            }
        }

        /** A value chosen in the search dialog: a tap on it opens the dialog with the given source. */
        void pick(int labelRes, String text, int titleRes, SearchProviderBase source, Runnable clearer) {
            show(labelRes, text);
            // The search source is built per binding with this adapter, so results can reach the
            // ticket and the list.
            value.setOnClickListener(v -> DialogLauncher.show(fragment.getActivity(), titleRes, source));
            clearable(clearer);
        }

        /** A date chosen in a date picker opened at the date shown (today without one). */
        void date(String labelText, String text, LocalDate date, Consumer<LocalDate> sink, Runnable clearer) {
            show(labelText, text);
            LocalDate shown = date == null ? LocalDate.now() : date;
            // DatePickerDialog months run 0 to 11 while LocalDate uses 1 to 12, hence month + 1 on
            // the way in and getMonthValue() - 1 on the way out; e.g. March is passed as 2 and a
            // picked 2 becomes March.
            value.setOnClickListener(v -> new DatePickerDialog(v.getContext(), (picker, year, month, day) -> {
                sink.accept(LocalDate.of(year, month + 1, day));
                // Rebinding shows the new date text and makes the clear icon appear, since the
                // next binding passes a clearer.
                notifyItemChanged(getAdapterPosition());
            }, shown.getYear(), shown.getMonthValue() - 1, shown.getDayOfMonth()).show());
            clearable(clearer);
        }

        /** With a value to clear (clearer not null) the clear icon shows; a tap on it clears the value. */
        void clearable(Runnable clearer) {
            // The icon stays hidden as reset left it.
            if (clearer == null) return;
            clear.setVisibility(View.VISIBLE);
            clear.setOnClickListener(v -> {
                clearer.run();
                // After clearing, the rebind passes a null clearer, so the icon hides again.
                notifyItemChanged(getAdapterPosition());
            });
        }

        void edit(int labelRes, String text, boolean multiLine, int inputType, ValueSink sink, boolean required) {
            edit(itemView.getContext().getString(labelRes), text, multiLine, inputType, sink, required);
        }

        void edit(String labelText, String text, boolean multiLine, int inputType, ValueSink sink, boolean required) {
            show(labelText, null);
            // Multi-line adds the flag to the given input type, and setSingleLine matches it.
            editor.setInputType(multiLine ? inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE : inputType);
            editor.setSingleLine(!multiLine);
            // The text is set before the watcher is added, so loading a value is not reported to
            // the sink or the expiry timer.
            editor.setText(text);
            editor.setVisibility(View.VISIBLE);
            // Checked only at binding time, against the text the row was bound with.
            if (showMissing && required && TextUtils.isEmpty(text)) {
                editor.setError(itemView.getContext().getString(R.string.ticket_fragment_required_field));
            }
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every keystroke updates the ticket, refreshes the character counter and
                    // restarts the fragment's expiry timer.
                    sink.set(s.toString());
                    count();
                    fragment.ticketsState.restartExpiryTimer();
                }
            };
            editor.addTextChangedListener(watcher);
        }

        /** A text of at most max characters: the counter under the editor shows typed/max. */
        void limit(int max) {
            // LengthFilter stops input beyond max; the tag keeps max for count to read.
            editor.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
            maxChar.setTag(max);
            maxChar.setVisibility(View.VISIBLE);
            // Counts once now so the counter shows the initial length, e.g. 12 and 255 for a
            // 12-character title.
            count();
        }

        void count() {
            // Only editors that went through limit have a visible counter; reset hides it for the
            // rest.
            if (maxChar.getVisibility() == View.VISIBLE) {
                maxChar.setText(String.format(itemView.getContext().getString(R.string.nota_max_char), editor.length(), maxChar.getTag()));
            }
        }

        void check(String text, boolean checked, boolean editable, CheckSink sink) {
            checkBox.setText(text);
            checkBox.setChecked(checked);
            // A read-only box is disabled, so the user cannot toggle it.
            checkBox.setEnabled(editable);
            checkBox.setVisibility(View.VISIBLE);
            // The listener is added after setChecked, so binding does not write the initial state
            // back as an edit.
            if (sink != null) checkBox.setOnCheckedChangeListener((b, isChecked) -> sink.set(isChecked));
        }

        void priority(Ticket t) {
            show(R.string.ticket_fragment_priority_label, null);
            // Uses the priority list from the lookups directly; it must be non-null here.
            final java.util.ArrayList<TicketPriority> priorities = data.lookups.priorities;
            ArrayAdapter<TicketPriority> choices = new ArrayAdapter<>(itemView.getContext(), android.R.layout.simple_spinner_item, priorities);
            choices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(choices);
            int selected = 0;
            for (int i = 0; i < priorities.size(); i++) {
                // Picks the index whose id matches the ticket's priority; with none, or an id not
                // in the list, index 0 stays selected.
                if (t.priority != null && priorities.get(i).id == t.priority.id) selected = i;
            }
            spinner.setSelection(selected, false);
            // The priority shown is the ticket's, the first one when it has none.
            if (t.priority == null && !priorities.isEmpty()) t.priority = priorities.get(0);
            spinner.setVisibility(View.VISIBLE);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each selection stores the chosen TicketPriority object on the ticket.
                    t.priority = priorities.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        void document(UserAttendanceData document) {
            // A document item as DocumentQueries fills it: pin is the file title, photo the preview.
            show(document.pin, null);
            if (document.photo != null) {
                image.setImageBitmap(document.photo);
                image.setVisibility(View.VISIBLE);
            }
            // A tap opens the document as a document row of the work details does.
            DocumentItem d = new DocumentItem();
            d.isLink = document.synced;
            d.urlLink = document.note;
            d.stateId = document.userId;
            d.fileTitle = document.pin;
            d.mime = document.badgeCode;
            d.path = document.departmentName;
            // DocumentViewHolder.open gets start as its way to launch an intent, so the expiry
            // handling below applies to documents here too.
            itemView.setOnClickListener(v -> DocumentViewHolder.open(v.getContext(), d, this::start));
        }

        /** Starts the intent when an app takes it (the session expiry waits meanwhile), else shows the message. */
        void start(Intent intent, String message) {
            if (itemView.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                fragment.popupHelper.show(message, null);
            } else {
                fragment.ticketsState.cancelExpiry();
                itemView.getContext().startActivity(intent);
            }
        }
    }
}
