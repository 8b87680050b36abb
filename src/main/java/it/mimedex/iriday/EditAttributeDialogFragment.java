/*
 * Loads one dynamic attribute for a given row through content-provider queries and shows an edit
 * dialog whose input widget matches the attribute's display type. onCreateDialog reads the
 * attributeId, referenceTableRowId and referenceLabel arguments. It runs the
 * definition-and-choices query, then, depending on display type, one more for either the stored
 * value or the selected choices, keeps the result in attribute and wires the views held in fields.
 * updateViews, onClick and onResume then share selectedDate and those views for the date case.
 * When no attribute row is found, the dialog dismisses itself.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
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

import unnamed.ActionClickListener;
import unnamed.AttributeChoice;
import unnamed.AttributeData;
import unnamed.AttributeType;
import unnamed.CheckboxListAdapter;
import unnamed.DateTimeFormatUtil;
import unnamed.DatePickerListener;
import unnamed.FieldType;
import unnamed.FilterHolder;
import unnamed.DebugLog;
import unnamed.ListCallback;
import unnamed.ViewInflater;

public class EditAttributeDialogFragment extends DialogFragment implements View.OnClickListener {

	public static final int UNSET = 0;

	static {
		DebugLog.makeLogTag("EditAttrDF");
	}

	/**
	 * Null until onCreateDialog finds the attribute; onResume returns early while it is null.
	 */
	public AttributeData attribute = null;
	/**
	 * Chosen date as epoch milliseconds for DATETIME attributes; null means no date is set.
	 */
	public Long selectedDate = null;
	public CheckBox checkBox;
	public EditText textBox;
	public EditText textArea;
	public ConstraintLayout dateContainer;
	public TextView valueView;
	public ImageView cancelIcon;
	public Spinner spinner;
	public RecyclerView recyclerView;

	/**
	 * Looked up only for DATETIME attributes, so both stay null for other types; onResume checks
	 * datePicker before using it.
	 */
	public DatePicker datePicker;
	public View datePickerOverlay;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Bundle.getInt yields 0 when a key is absent.
		final int attributeId = args.getInt("attributeId");
		final int referenceTableRowId = args.getInt("referenceTableRowId");

		ContentResolver contentResolver = getActivity().getContentResolver();

		{
			int layoutResourceId = DynamicAttributeLoader.DEFAULT_ID;

			// Maps each choice id to the object added to attr.choices, so the selected-choices
			// query below can flag the same objects that the widgets later show.
			SparseArray<AttributeChoice> choicesMap = new SparseArray<>();
			final String[] projection = {
				"tAttributes.AttributeDisplayTypeId AS attributeDisplayTypeId",
				"tAttributes.AttributeTypeId AS attributeTypeId",
				"tAttributes.IsRequired AS attributeIsRequired",
				"tAttributes.EditableInApp AS attributeIsEditable",
				"tAttributeDescriptions.Description AS attributeDescription",
				"tAttributeChoices._id AS choiceId",
				"tAttributeChoiceDescriptions.Description AS choiceDescription"
			};
			// Also used as the prefix of both later selections, so every query is limited to this
			// attribute.
			final String selection = ViewInflater.concat("tAttributes._id = ", attributeId);
			final String locale = Locale.getDefault().toString();
			Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.ATTRIBUTI_DINAMICI.getUri(), "locale", locale);
			Cursor cursor = null;
			AttributeData attr = null;

			//Queriamo la API per avere info sull'attributo richiesto
			try {
				// The result has one row per choice, ordered by attribute description and then
				// choice description, so the choices come out in description order.
				cursor = contentResolver.query(
					uri,
					projection,
					selection,
					null,
					"tAttributeDescriptions.Description,tAttributeChoiceDescriptions.Description");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// The attribute's own columns are read from the first row only; with no
						// rows attr stays null.
						if (attr == null) {
							attr = new AttributeData();
							attr.id = attributeId;
							attr.referenceTableRowId = referenceTableRowId;
							attr.displayType = FieldType.getEnum(cursor.getInt(cursor.getColumnIndex("attributeDisplayTypeId")));
							attr.type = AttributeType.getEnum(cursor.getInt(cursor.getColumnIndex("attributeTypeId")));
							attr.description = cursor.getString(cursor.getColumnIndex("attributeDescription"));
							attr.isRequired = cursor.getInt(cursor.getColumnIndex("attributeIsRequired")) == 1;
							attr.isEditable = cursor.getInt(cursor.getColumnIndex("attributeIsEditable")) == 1;
						}
						ArrayList<AttributeChoice> choices = attr.choices;
						// Only list types collect choices. index records the position in choices,
						// so the third row gets index 2.
						if (attr.displayType == FieldType.CHECKBOXLIST || attr.displayType == FieldType.DROPDOWNLIST) {
							int choiceId = cursor.getInt(cursor.getColumnIndex("choiceId"));
							AttributeChoice choice = new AttributeChoice();
							choices.add(choice);
							choicesMap.put(choiceId, choice);
							choice.description = cursor.getString(cursor.getColumnIndex("choiceDescription"));
							choice.index = choices.size() - 1;
						}
					}
				}
			} finally {
				if (cursor != null) cursor.close();
			}

			//valore dell'attributo
			if (attr != null) {
				final FieldType ft = attr.displayType;
				// Scalar types keep one stored value. Only the first row of the value query is
				// read, and with no row value stays null.
				if (ft == FieldType.TEXTBOX || ft == FieldType.TEXTAREA
						|| ft == FieldType.DATETIME || ft == FieldType.CHECKBOX || ft == FieldType.AUTOCOMPLETE) {
					final String[] projectionForValueQuery = {"tAttributeValues.Value AS value"};
					String selectionForValueQuery = new StringBuilder(selection)
							.append(" AND tAttributeValues.ReferenceTableRowId = ")
							.append(referenceTableRowId)
							.toString();
					try {
						cursor = contentResolver.query(
								IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_VALUES.getUri(),
								projectionForValueQuery,
								selectionForValueQuery,
								null, null);
						if (cursor != null && cursor.moveToNext()) {
							attr.value = cursor.getString(cursor.getColumnIndex("value"));
						}
					} finally {
						if (cursor != null) cursor.close();
					}
				}

				//choices selezionate
				if (attr.displayType == FieldType.DROPDOWNLIST || attr.displayType == FieldType.CHECKBOXLIST) {
					final String[] projectionForValueQuery = {
						"tAttributeSelectedChoices.ChoiceId AS selectedChoiceId",
						"tAttributeChoices._id AS choiceId"
					};
					String selectionForValueQuery = new StringBuilder(selection)
							.append(" AND tAttributeSelectedChoices.ReferenceTableRowId = ")
							.append(referenceTableRowId)
							.toString();
					try {
						cursor = contentResolver.query(
								IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_SELECTED_CHOICES.getUri(),
								projectionForValueQuery,
								selectionForValueQuery,
								null, null);
						if (cursor != null) {
							while (cursor.moveToNext()) {
								// Each selected row is matched to a loaded choice by id, and ids
								// not among the loaded choices are ignored. For a dropdown every
								// match overwrites value and selectedChoiceIndex, so the last row
								// wins; a checkbox list only flags each match.
								int choiceId = cursor.getInt(cursor.getColumnIndex("choiceId"));
								AttributeChoice choice = choicesMap.get(choiceId);
								if (choice != null) {
									choice.isSelected = true;
									if (attr.displayType == FieldType.DROPDOWNLIST) {
										attr.value = choice.description;
										attr.selectedChoiceIndex = choice.index;
									}
								}
							}
						}
					} finally {
						if (cursor != null) cursor.close();
					}
				}
			}
			attribute = attr;
		}

		final Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// onCreateDialog must still return a Dialog, so an empty one is built after dismiss.
		if (attribute == null) {
			dismiss();
			return builder.create();
		} else {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View titleView = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
			// The title comes from the referenceLabel argument, and the subtitle view is hidden.
			TextView T = titleView.findViewById(R.id.titoloTV);
			T.setText(getArguments().getString("referenceLabel"));

			titleView.findViewById(R.id.sottotitoloTV).setVisibility(View.GONE);

			View v = inflater.inflate(R.layout.dialog_fragment_edit_attribute, null);

			checkBox = v.findViewById(R.id.checkbox);
			textBox = v.findViewById(R.id.textboxET);
			textArea = v.findViewById(R.id.textAreaET);
			dateContainer = v.findViewById(R.id.datePickerCL);
			valueView = v.findViewById(R.id.valueTV);
			cancelIcon = v.findViewById(R.id.cancelIV);
			spinner = v.findViewById(R.id.spinner);
			recyclerView = v.findViewById(R.id.recyclerView);

			// Each case makes its own widget visible and fills it from attribute.
			switch (attribute.displayType) {
				case TEXTBOX:
					// INT passes (true, true) and DOUBLE or MONEY pass (false, true) to
					// UiUtils.setEditTextInputType; other types keep the layout's input type.
					if (attribute.type == AttributeType.INT) {
						UiUtils.setEditTextInputType(textBox, true, true);
					} else if (attribute.type == AttributeType.DOUBLE
							|| attribute.type == AttributeType.MONEY) {
						UiUtils.setEditTextInputType(textBox, false, true);
					}
					textBox.setText(attribute.value);
					// Places the cursor after the loaded text.
					textBox.setSelection(textBox.getText().length());
					if (attribute.isRequired) {
						// For required fields, each edit clears any error previously set on the
						// box.
						textBox.addTextChangedListener(new FilterHolder(() -> textBox.setError(null)));
					}
					textBox.setVisibility(View.VISIBLE);
					break;
				case CHECKBOX:
					// Checked only when the trimmed, lower-cased value is "true": " TRUE " checks
					// it, while null, "1" or "yes" leave it clear.
					checkBox.setChecked(attribute.value != null
							&& attribute.value.trim().toLowerCase().equals(Boolean.TRUE.toString()));
					checkBox.setVisibility(View.VISIBLE);
					break;
				case TEXTAREA:
					if (attribute.type == AttributeType.INT) {
						UiUtils.setEditTextInputType(textArea, true, true);
					} else if (attribute.type == AttributeType.DOUBLE ||
							attribute.type == AttributeType.MONEY) {
						UiUtils.setEditTextInputType(textArea, false, true);
					}
					textArea.setText(attribute.value);
					textArea.setSelection(textArea.getText().length());
					if (attribute.isRequired) {
						textArea.addTextChangedListener(new FilterHolder(() -> textArea.setError(null)));
					}
					textArea.setVisibility(View.VISIBLE);
					break;
				case DATETIME:
					datePicker = v.findViewById(R.id.datePicker);
					datePickerOverlay = v.findViewById(R.id.overDatePickerView);
					// Taps on the overlay and on the cancel icon both go to onClick.
					datePickerOverlay.setOnClickListener(this);
					dateContainer.setVisibility(View.VISIBLE);
					cancelIcon.setOnClickListener(this);
					datePicker.setCalendarViewShown(false);
					datePicker.setSpinnersShown(true);
					if (!TextUtils.isEmpty(attribute.value)) {
						// The stored value is read as epoch milliseconds. A value that does not
						// parse leaves selectedDate null, as if no date were set.
						try {
							selectedDate = Long.parseLong(attribute.value);
						} catch (NumberFormatException ignore) {
						}
					}
					valueView.setVisibility(View.VISIBLE);
					// Only the label and icons are set here; the picker itself is positioned in
					// onResume.
					updateViews();
					break;
				case DROPDOWNLIST:
					spinner.setVisibility(View.VISIBLE);
					// Index 0 holds a " -" placeholder, so spinner positions are shifted by one.
					// selectedChoiceIndex 2 becomes position 3; with no selection, position stays
					// 0 and the placeholder is flagged selected.
					int position = 0;
					ArrayList<AttributeChoice> choiceList = new ArrayList<>();
					{//set default choice
						AttributeChoice choice = new AttributeChoice();
						choice.description = " -";
						Integer selectedChoipcePosition = attribute.selectedChoiceIndex;
						if (selectedChoipcePosition == null) {
							choice.isSelected = true;
						} else {
							position = selectedChoipcePosition + 1;
						}
						choiceList.add(choice);
					}
					choiceList.addAll(attribute.choices);
					// ArrayAdapter shows each choice through its toString().
					ArrayAdapter<AttributeChoice> adapter = new ArrayAdapter<>(getActivity(), R.layout.dialog_fragment_edit_attribute_spinner_value, choiceList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					spinner.setSelection(position);

					break;
				case CHECKBOXLIST:
					recyclerView.setVisibility(View.VISIBLE);

					recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

					CheckboxListAdapter listAdapter = new CheckboxListAdapter();
					// The adapter gets the attribute's own choices list, with the isSelected flags
					// set by the queries above.
					listAdapter.items = attribute.choices;
					listAdapter.selector = new ListCallback((byte) 10);

					recyclerView.setAdapter(listAdapter);

					break;
				default:
					// Unhandled display types get a bare View, so the dialog shows only the title
					// and buttons, and the description lookup below finds nothing.
					v = new View(getActivity());
					break;
			}
			if (v.findViewById(R.id.descriptionTV) != null) {
				((TextView) v.findViewById(R.id.descriptionTV)).setText(attribute.description);
			}

			builder.setCustomTitle(titleView);
			builder.setView(v);

			builder.setPositiveButton(R.string.ok, null);
			builder.setNegativeButton(R.string.annulla, null);

			final AlertDialog dialog = builder.create();
			// The dialog is shown before getButton because the buttons do not exist earlier.
			// Setting the listener on the button itself replaces the default handler, so tapping
			// OK no longer closes the dialog on its own.
			dialog.show();

			dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(this, (byte) 5));

			// A touch outside the dialog does not close it.
			dialog.setCanceledOnTouchOutside(false);

			return dialog;
		}
	}

	/**
	 * Refreshes the DATETIME views from selectedDate and needs the views found in that case. With
	 * no date, the label reads " -", the cancel icon is hidden and the overlay covers the picker,
	 * so the first tap picks a date. With a date set, the overlay goes away and the cancel icon
	 * shows unless the attribute is required.
	 */
	public final void updateViews() {
		cancelIcon.setVisibility(attribute.isRequired || selectedDate == null ? View.GONE : View.VISIBLE);
		String text = selectedDate == null ? " -" : DateTimeFormatUtil.formatRelativeDate(0, selectedDate);
		datePickerOverlay.setVisibility(selectedDate == null ? View.VISIBLE : View.GONE);
		valueView.setText(text);
	}

	@Override
	public final void onClick(View view) {
		// Only the cancel icon and the overlay send clicks here; other ids do nothing.
		switch (view.getId()) {
			case R.id.cancelIV:
				selectedDate = null;
				updateViews();
				break;
			case R.id.overDatePickerView:
				// Only year, month (0-based, as DatePicker gives it) and day are overwritten.
				// Other fields keep what Calendar.getInstance() set.
				Calendar date = Calendar.getInstance();
				date.set(datePicker.getYear(),
						datePicker.getMonth(),
						datePicker.getDayOfMonth());
				selectedDate = date.getTimeInMillis();
				updateViews();
				break;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Nothing to restore when loading failed.
		if (attribute == null) return;
		if (datePicker != null) {
			// Opens the picker on the chosen date or, without one, on today. Calendar months are
			// 0-based like DatePicker's, so they pass through unchanged.
			Calendar date = Calendar.getInstance();
			if (selectedDate != null) {
				date.setTimeInMillis(selectedDate);
			}
			datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), new DatePickerListener(this));
		}
		switch (attribute.displayType) {
			case DATETIME:
				if (selectedDate != null) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(selectedDate);
					datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}
				break;
		}
	}
}
