/*
 * Builds an alert dialog that shows and edits one attribute value for a row, using the widget that
 * matches the attribute's display type. onCreateDialog first queries the attribute definition and
 * its choices into a TaskEntry. It then loads either the stored text value or the selected
 * choices, inflates the layout and makes only the matching widget visible. For dates, the fields
 * selectedMillis, datePicker and the overlay view are shared by onResume, refreshDateViews and
 * onClick, which keep the label, clear icon and picker in step. If no attribute row is found, the
 * dialog dismisses itself at once.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AttributeDisplayType;
import unnamed.AttributeValueType;
import unnamed.ChoiceListAdapter;
import unnamed.ClickListener;
import unnamed.DateChangeListener;
import unnamed.DateTimeFormatUtil;
import unnamed.DebugLog;
import unnamed.MultiTextWatcher;
import unnamed.NamedItem;
import unnamed.TaskEntry;
import unnamed.UiUtils;

public class EditAttributeDialog extends DialogFragment implements View.OnClickListener
{
    public static final int UNSET_ID = 0;

    static
    {
        DebugLog.makeLogTag("EditAttrDF");
    }


    /**
     * The attribute loaded in onCreateDialog; it is null when the definition query returned no
     * rows, and onResume then does nothing.
     */
    public TaskEntry attribute;
    public CheckBox checkBox;
    public EditText textBox;
    public EditText textArea;
    public ConstraintLayout datePickerLayout = null;
    public DatePicker datePicker;
    public TextView valueText;
    public ImageView cancelButton;
    public Spinner spinner;
    public RecyclerView recyclerView;
    public View overDatePickerView;
    /**
     * The chosen date in milliseconds, or null when no date is set; it is parsed from the stored
     * value and changed by onClick.
     */
    public Long selectedMillis = null;


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        int attributeId = getArguments().getInt("attributeId");
        int referenceTableRowId = getArguments().getInt("referenceTableRowId");
        ContentResolver cr = getActivity().getContentResolver();

        // Load the attribute definition and its choices
        SparseArray<NamedItem> choicesById = new SparseArray<>();
        // Each row joins the attribute with one of its choices, so the attribute columns repeat on
        // every row while the choice columns vary; ordering by the descriptions puts the choices
        // in label order.
        String[] projection = {"tAttributes.AttributeDisplayTypeId AS attributeDisplayTypeId",
                "tAttributes.AttributeTypeId AS attributeTypeId", "tAttributes.IsRequired AS attributeIsRequired",
                "tAttributes.EditableInApp AS attributeIsEditable",
                "tAttributeDescriptions.Description AS attributeDescription", "tAttributeChoices._id AS choiceId",
                "tAttributeChoiceDescriptions.Description AS choiceDescription"};
        String selection = "tAttributes._id = " + attributeId;
        String locale = Locale.getDefault().toString();
        // The default locale string, such as en_US, is passed to the provider as a query
        // parameter.
        Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.ATTRIBUTI_DINAMICI.getUri(), "locale", locale);
        Cursor cursor = null;
        TaskEntry entry = null;
        try
        {
            cursor = cr.query(uri, projection, selection, null,
                    "tAttributeDescriptions.Description,tAttributeChoiceDescriptions.Description");
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // The attribute fields are read from the first row only, and later rows just
                    // add choices; visible is filled from IsRequired and status from the attribute
                    // type id.
                    if (entry == null)
                    {
                        entry = new TaskEntry();
                        entry.attributeId = attributeId;
                        entry.referenceTableRowId = referenceTableRowId;
                        entry.type = AttributeDisplayType.getEnum(
                                cursor.getInt(cursor.getColumnIndex("attributeDisplayTypeId")));
                        entry.status = AttributeValueType.getEnum(
                                cursor.getInt(cursor.getColumnIndex("attributeTypeId")));
                        entry.reference = cursor.getString(cursor.getColumnIndex("attributeDescription"));
                        entry.visible = cursor.getInt(cursor.getColumnIndex("attributeIsRequired")) == 1;
                        entry.editable = cursor.getInt(cursor.getColumnIndex("attributeIsEditable")) == 1;
                    }
                    // Text, date and checkbox attributes keep no choices, so after the first row
                    // their rows add nothing.
                    if (entry.type != AttributeDisplayType.CHECKBOXLIST
                            && entry.type != AttributeDisplayType.DROPDOWNLIST)
                    {
                        continue;
                    }
                    int choiceId = cursor.getInt(cursor.getColumnIndex("choiceId"));
                    NamedItem choice = new NamedItem();
                    entry.children.add(choice);
                    choicesById.put(choiceId, choice);
                    choice.label = cursor.getString(cursor.getColumnIndex("choiceDescription"));
                    // index is the choice's position in children, which the dropdown later uses to
                    // map a selected choice to a spinner row.
                    choice.index = entry.children.size() - 1;
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // With no rows, entry stays null, so both value queries are skipped.
        if (entry != null)
        {
            AttributeDisplayType type = entry.type;
            // Load the stored value
            if (type == AttributeDisplayType.TEXTBOX || type == AttributeDisplayType.TEXTAREA
                    || type == AttributeDisplayType.DATETIME || type == AttributeDisplayType.CHECKBOX
                    || type == AttributeDisplayType.AUTOCOMPLETE)
            {
                String[] valueProjection = {"tAttributeValues.Value AS value"};
                String valueSelection = selection + " AND tAttributeValues.ReferenceTableRowId = "
                        + referenceTableRowId;
                try
                {
                    cursor = cr.query(IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_VALUES.getUri(),
                            valueProjection, valueSelection, null, null);
                    // Only the first value row is read.
                    if (cursor != null && cursor.moveToNext())
                    {
                        entry.notes = cursor.getString(cursor.getColumnIndex("value"));
                    }
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
            // Mark the selected choices
            if (entry.type == AttributeDisplayType.DROPDOWNLIST || entry.type == AttributeDisplayType.CHECKBOXLIST)
            {
                String[] choiceProjection = {"tAttributeSelectedChoices.ChoiceId AS selectedChoiceId",
                        "tAttributeChoices._id AS choiceId"};
                String choiceSelection = selection + " AND tAttributeSelectedChoices.ReferenceTableRowId = "
                        + referenceTableRowId;
                try
                {
                    cursor = cr.query(IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_SELECTED_CHOICES.getUri(),
                            choiceProjection, choiceSelection, null, null);
                    if (cursor != null)
                    {
                        while (cursor.moveToNext())
                        {
                            // Selected ids that are not among the loaded choices are ignored.
                            NamedItem choice = choicesById.get(cursor.getInt(cursor.getColumnIndex("choiceId")));
                            if (choice == null)
                            {
                                continue;
                            }
                            choice.selected = true;
                            // For a dropdown, notes and count end up describing the last selected
                            // row returned; for example, the choice at index 2 gives count 2.
                            if (entry.type == AttributeDisplayType.DROPDOWNLIST)
                            {
                                entry.notes = choice.label;
                                entry.count = choice.index;
                            }
                        }
                    }
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
        }
        attribute = entry;

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());

        // No attribute found: dismiss and return an empty dialog
        if (attribute == null)
        {
            // onResume then returns early, because attribute is null.
            dismiss();
            return adBuilder.create();
        }

        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // Make the dialog title
        final int titleLayoutId = R.layout.dialog_fragment_lavoro_menus_title;
        View titleView = inflater.inflate(titleLayoutId, null);
        ((TextView) titleView.findViewById(R.id.titoloTV))
                .setText(getArguments().getString("referenceLabel"));
        // The title shows only the referenceLabel argument; the subtitle is hidden.
        titleView.findViewById(R.id.sottotitoloTV).setVisibility(View.GONE);

        // Make the dialog content
        View contentView = inflater.inflate(R.layout.dialog_fragment_edit_attribute, null);
        checkBox = contentView.findViewById(R.id.checkbox);
        textBox = contentView.findViewById(R.id.textboxET);
        textArea = contentView.findViewById(R.id.textAreaET);
        datePickerLayout = contentView.findViewById(R.id.datePickerCL);
        valueText = contentView.findViewById(R.id.valueTV);
        cancelButton = contentView.findViewById(R.id.cancelIV);
        spinner = contentView.findViewById(R.id.spinner);
        recyclerView = contentView.findViewById(R.id.recyclerView);

        // Each case makes one widget visible and fills it from notes, the stored value; the other
        // widgets are not touched here.
        switch (attribute.type)
        {
            case CHECKBOX:
                // Only a value that reads true after trimming, in any letter case, ticks the box;
                // null, empty or, for example, 1 leaves it unticked.
                boolean isChecked = (attribute.notes != null) && attribute.notes.trim().toLowerCase().equals("true");
                checkBox.setChecked(isChecked);
                checkBox.setVisibility(View.VISIBLE);
                break;

            case TEXTBOX:
                // INT passes true,true and DOUBLE or MONEY pass false,true to
                // setEditTextInputType; other value types keep the input type set by the layout.
                if (attribute.status == AttributeValueType.INT)
                {
                    UiUtils.setEditTextInputType(textBox, true, true);
                }
                else if (attribute.status == AttributeValueType.DOUBLE || attribute.status == AttributeValueType.MONEY)
                {
                    UiUtils.setEditTextInputType(textBox, false, true);
                }
                textBox.setText(attribute.notes);
                // Puts the cursor after the loaded text; a null value gives empty text and
                // position 0.
                textBox.setSelection(textBox.getText().length());
                // The watcher is added only when visible is set, which comes from IsRequired.
                if (attribute.visible) {
                    textBox.addTextChangedListener(new MultiTextWatcher(textBox, 2));
                }
                textBox.setVisibility(View.VISIBLE);
                break;

            case TEXTAREA:
                // The same input-type and watcher rules as the text box, applied to the multi-line
                // field.
                if (attribute.status == AttributeValueType.INT)
                {
                    UiUtils.setEditTextInputType(textArea, true, true);
                }
                else if (attribute.status == AttributeValueType.DOUBLE || attribute.status == AttributeValueType.MONEY)
                {
                    UiUtils.setEditTextInputType(textArea, false, true);
                }
                textArea.setText(attribute.notes);
                textArea.setSelection(textArea.getText().length());
                if (attribute.visible) {
                    textArea.addTextChangedListener(new MultiTextWatcher(textArea, 2));
                }
                textArea.setVisibility(View.VISIBLE);
                break;

            case DATETIME:
                // The picker and overlay are looked up only here, so datePicker stays null for
                // other types and onResume skips its setup.
                datePicker = contentView.findViewById(R.id.datePicker);
                overDatePickerView = contentView.findViewById(R.id.overDatePickerView);
                overDatePickerView.setOnClickListener(this);
                datePickerLayout.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(this);
                datePicker.setCalendarViewShown(false);
                datePicker.setSpinnersShown(true);
                // A stored value that is not a whole number is ignored, leaving no date selected.
                if (!TextUtils.isEmpty(attribute.notes))
                {
                    try
                    {
                        selectedMillis = Long.parseLong(attribute.notes);
                    }
                    catch (NumberFormatException ignored)
                    {
                    }
                }
                valueText.setVisibility(View.VISIBLE);
                // This must run after the views above are found, since it touches cancelButton,
                // overDatePickerView and valueText.
                refreshDateViews();
                break;

            case DROPDOWNLIST:
                spinner.setVisibility(View.VISIBLE);

                // A dash entry at position 0 stands for no choice and shifts every real choice
                // down one row.
                NamedItem dash = new NamedItem();
                dash.label = " -";
                int spinnerInitialSelection;
                if (attribute.count == null)
                {
                    spinnerInitialSelection = 0;
                    dash.selected = true;
                }
                else
                {
                    // For example, the selected choice with index 2 shows at spinner position 3.
                    spinnerInitialSelection = attribute.count + 1;
                }

                ArrayList<NamedItem> adapterItems = new ArrayList<>();
                adapterItems.add(dash);
                adapterItems.addAll(attribute.children);
                ArrayAdapter<NamedItem> adapter = new ArrayAdapter<>(getActivity(),
                        R.layout.dialog_fragment_edit_attribute_spinner_value, adapterItems);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setSelection(spinnerInitialSelection);
                break;

            case CHECKBOXLIST:
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false));
                // The adapter gets the same NamedItem objects, so their selected flags carry the
                // loaded selection.
                RecyclerView.Adapter choicesAdapter = new ChoiceListAdapter(attribute.children);
                recyclerView.setAdapter(choicesAdapter);
                break;

            default:
                // Unknown types get an empty view, which has no descriptionTV, so no description
                // is shown.
                contentView = new View(getActivity());
                break;
        }

        if (contentView.findViewById(R.id.descriptionTV) != null)
        {
            ((TextView) contentView.findViewById(R.id.descriptionTV)).setText(attribute.reference);
        }
        adBuilder.setCustomTitle(titleView);
        adBuilder.setView(contentView);

        adBuilder.setPositiveButton(R.string.ok, null);
        adBuilder.setNegativeButton(R.string.annulla, null);

        final AlertDialog dialog = adBuilder.create();
        // show must run before getButton, which returns null until the dialog is shown; replacing
        // the positive button's click listener also bypasses the default handler that would
        // dismiss the dialog on OK.
        dialog.show();
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new ClickListener(this, 5));
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        if (attribute == null)
        {
            return;
        }

        // datePicker is non-null only for DATETIME; it is set to the chosen date, or to today when
        // none is set, and gets the change listener.
        if (datePicker != null) {
            Calendar c = Calendar.getInstance();
            if (selectedMillis != null)
            {
                c.setTimeInMillis(selectedMillis);
            }
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                    new DateChangeListener(this));
        }

        // When a date is set, the picker is moved to it again after init.
        switch (attribute.type)
        {
            case DATETIME:
                if(selectedMillis != null)
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(selectedMillis);
                    datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the clear icon only when visible (from IsRequired) is false and a date is set, shows
     * the overlay only while no date is set, and writes the formatted date or a dash into
     * valueText.
     */
    public final void refreshDateViews() {
        cancelButton.setVisibility((!attribute.visible) && (selectedMillis != null) ? View.VISIBLE : View.GONE);
        String dateStr = (selectedMillis == null) ? " -" : DateTimeFormatUtil.formatRelativeDate(0, selectedMillis);
        overDatePickerView.setVisibility(selectedMillis == null ? View.VISIBLE : View.GONE);
        valueText.setText(dateStr);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clearing the date brings the overlay back over the picker.
        if (id == R.id.cancelIV) {
            selectedMillis = null;
            refreshDateViews();
        }
        else if (id == R.id.overDatePickerView) {
            // Tapping the overlay adopts the date the picker shows; Calendar.set keeps the current
            // time of day, so the millis include the hour and minute of the tap.
            Calendar cal = Calendar.getInstance();

            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            selectedMillis = cal.getTimeInMillis();
            refreshDateViews();
        }
    }
}
