/*
 * Binds one row of a ticket editing form to the draft held in the shared FormState, showing its
 * value and a clear icon. Both clickable views carry a FieldTag whose kind selects the row type
 * and whose refId picks an attribute. Clicks on the value open a search dialog or a date picker
 * with this holder as the callback. Clicks on the clear icon reset the matching draft field and
 * then redraw the row through updateRow. Attribute dates are kept as epoch-millisecond strings,
 * and an empty string means no date.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.ContactSearchHandler;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.UserSuggestionProvider;
import it.mimedex.iriday.mes.R;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

public final class FieldViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final Activity activity;
    public final FormState formState;
    public final TextView labelView;
    public final TextView valueView;
    public final View clearView;
    public FieldViewHolder(View view, Activity activity, FormState formState) {
        super(view);

        this.activity = activity;
        this.formState = formState;

        labelView = view.findViewById(R.id.labelTV);
        valueView = view.findViewById(R.id.valueTV);
        valueView.setOnClickListener(this);

        clearView = view.findViewById(R.id.clearIV);
        clearView.setOnClickListener(this);
    }
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // The tag must be a FieldTag set on both clickable views; its kind decides which draft
        // field a click affects.
        FieldTag fieldTag = (FieldTag) v.getTag();
        if(id==R.id.clearIV) {
            TicketRowKind kind = fieldTag.kind;
            Integer refId = fieldTag.refId;
            switch (kind) {
                case CONTACT:
                    ((TicketDraft) formState.draft).contact = null;
                    updateRow(fieldTag);
                    break;
                case TICKET_MANAGER:
                    ((TicketDraft) formState.draft).ticketManager = null;
                    updateRow(fieldTag);
                    break;
                case OPENING_DATE:
                    // The clear icon is never shown for this row
                    break;
                case CLOSING_DATE:
                    ((TicketDraft) formState.draft).closingDate.text = null;
                    ((TicketDraft) formState.draft).closingDate.date = null;
                    updateRow(fieldTag);
                    break;
                case ATTRIBUTE_DATE:
                    ((TicketDraft) formState.draft).attributeValues.put(refId,"");
                    updateRow(fieldTag);
                    break;
            }
        } else if(id==R.id.valueTV) {
            TicketRowKind kind = fieldTag.kind;
            Integer refId = fieldTag.refId;
            switch (kind) {
                case CONTACT:
                    DialogLauncher.show(activity, R.string.customer,
                            new ContactSearchHandler(this));
                    break;
                case TICKET_MANAGER:
                    DialogLauncher.show(activity, R.string.handledBy,
                            new UserSuggestionProvider(this));
                    break;
                case OPENING_DATE:
                    // The request codes 1, 2 and 3 tell the opening date, closing date and
                    // attribute date pickers apart; each passes the draft's current date so the
                    // picker opens on it.
                    DatePickerLauncher.show(activity,
                            1,
                            null, ((TicketDraft) formState.draft).openingDate.date, this);
                    break;
                case CLOSING_DATE:
                    DatePickerLauncher.show(activity,
                            2,
                            null, ((TicketDraft) formState.draft).closingDate.date, this);
                    break;
                case ATTRIBUTE_DATE:
                    // Only the attribute picker gets a Bundle, and it carries refId to identify
                    // the attribute.
                    Bundle args = new Bundle();
                    args.putInt("refId",refId);
                    String dateString = (String) ((TicketDraft) formState.draft).attributeValues.get(refId);
                    LocalDate localDate = null;
                    // An empty or non-numeric value leaves localDate null, so the picker opens
                    // with no preset date; a value such as "86400000" becomes 1970-01-02 when the
                    // system zone is UTC.
                    if(!TextUtils.isEmpty(dateString)) {
                        try {
                            long milliseconds = Long.parseLong(dateString);
                            localDate = Instant.ofEpochMilli(milliseconds).atZone(ZoneId.systemDefault()).toLocalDate();
                        }
                        catch(NumberFormatException e) {}
                    }
                    DatePickerLauncher.show(activity,
                            3,
                            args, localDate, this);
                    break;
            }
        }
    }
    /**
     * Redraws the value text and clear icon from the current draft; the clear icon appears only
     * when there is something to clear, and never for the opening date.
     */
    public final void updateRow(FieldTag fieldTag) {
        TicketRowKind kind = fieldTag.kind;
        Integer refId = fieldTag.refId;
        switch (kind) {
            case CONTACT:
                valueView.setText(DisplayFormatter.format(((TicketDraft) formState.draft).contact));
                clearView.setVisibility(((TicketDraft) formState.draft).contact==null?View.GONE:View.VISIBLE);
                break;
            case TICKET_MANAGER:
                valueView.setText(DisplayFormatter.format(((TicketDraft) formState.draft).ticketManager));
                clearView.setVisibility(((TicketDraft) formState.draft).ticketManager==null?View.GONE:View.VISIBLE);
                break;
            case OPENING_DATE:
                valueView.setText(DisplayFormatter.format(((TicketDraft) formState.draft).openingDate));
                clearView.setVisibility(View.GONE);
                break;
            case CLOSING_DATE:
                valueView.setText(DisplayFormatter.format(((TicketDraft) formState.draft).closingDate));
                clearView.setVisibility(
                        TextUtils.isEmpty(((TicketDraft) formState.draft).closingDate.text)?View.GONE:View.VISIBLE);
                break;
            case ATTRIBUTE_DATE:
                String dateString = (String) ((TicketDraft) formState.draft).attributeValues.get(refId);
                boolean showClear = false;
                String formattedString = null;
                if(!TextUtils.isEmpty(dateString)) {
                    try {
                        long milliseconds = Long.parseLong(dateString);
                        formattedString = DateTimeFormatUtil.formatRelativeDate(
                                3, milliseconds);
                        // showClear becomes true only after the value parses as a number, so a
                        // stored value that is not a number is drawn like an empty one, without a
                        // clear icon.
                        showClear = true;
                    }
                    catch(NumberFormatException e) {}
                }
                // The attributes map must hold an entry for refId, or reading visible fails.
                TaskEntry taskEntry = (TaskEntry) ((TicketDraft) formState.draft).attributes.get(refId);
                // The hint appears in hint colour only for a visible attribute without a valid
                // date; a hidden attribute with no date gets the normal colour and null text.
                if(!taskEntry.visible || !TextUtils.isEmpty(formattedString)) {
                    valueView.setTextColor(ContextCompat.getColor(MyApplication.context,
                            R.color.ticket_fragment_value_textcolor));
                    valueView.setText(formattedString);
                } else {
                    valueView.setTextColor(ContextCompat.getColor(MyApplication.context,
                            R.color.ticket_fragment_row_hint));
                    valueView.setText(FieldStrings.hint);
                }
                clearView.setVisibility(showClear?View.VISIBLE:View.GONE);
                break;
        }
    }
}
