/*
 * Dialog for viewing and editing a shipment-check note of at most 500 characters, titled with the
 * emission number from its arguments. It switches between a read-only view with an edit icon and
 * an edit field with a character counter. The save button shows only in edit mode and is enabled
 * only when the trimmed text differs from the original note. Cancel actions report through
 * onChange to the hosting activity's headless fragment, which reschedules its expiry.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.ChangeTracker;
import unnamed.CancelClickListener;
import unnamed.ExpiryLayout;
import unnamed.FilterHolder;
import unnamed.DebugLog;
import unnamed.ShipmentNoteClickListener;
import unnamed.StringUtils;

public class ShipmentCheckNoteDialog extends DialogFragment implements ChangeTracker {

	public static final int DEFAULT_VALUE = 0;
	private static final String TAG = "ShipCheckNoteDF";
	public static final String ARG_NOTE = "notes";
	private static final String ARG_EMISSION_NUMBER = "emissionNumber";
	private static final int MAX_CHAR = 500;

	private static final String KEY_IS_EDIT_MODE = "isEditMode";

	public ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment callback;
	public TextView noteTextView;
	public View noteScrollView;
	public EditText noteEditText;
	public TextView maxCharTextView;
	public AlertDialog dialog;
	public View editIcon;
	public boolean editMode;
	
	public ShipmentCheckNoteDialog() {}
	
	/**
	 * Returns null for input that StringUtils.isBlank judges blank and the trimmed text otherwise.
	 * For example, " abc " and "abc" both give "abc" and so compare equal in updateConfirmButton.
	 */
	public static String trimToNull(String string) {
		return StringUtils.isBlank(string) ? null : string.trim();
	}
	
	@Override
    public final void onChange() {
		if (callback != null)
			callback.scheduleExpiry();
	}
	
	public final void updateCharCount() {
		// A null text counts as 0. For example, 120 typed characters pass 120 and 500 to the
		// nota_max_char format.
		int count = noteEditText.getText() != null ? noteEditText.getText().length() : DEFAULT_VALUE;
		maxCharTextView.setText(String.format(MyApplication.appContext.getString(R.string.nota_max_char), count, MAX_CHAR));
	}
	
	public final void updateViewVisibility() {

		// The read and edit views are mutually exclusive, and switching to edit mode also moves
		// focus into the field.
		editIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
		noteScrollView.setVisibility(editMode ? View.GONE : View.VISIBLE);
		maxCharTextView.setVisibility(editMode ? View.VISIBLE : View.GONE);
		noteEditText.setVisibility(editMode ? View.VISIBLE : View.GONE);

		if (editMode)
			noteEditText.requestFocus();
	}
	
	public final void updateConfirmButton() {
		// The field stays null until onCreateDialog assigns it, so any earlier call does nothing.
		if (dialog == null)
			return;

		// For example, an original note of "Late " and an edited "Late" trim to the same value, so
		// this counts as no change. TextUtils.equals also treats two blanks, both null, as equal.
		boolean hasChange = editMode && !TextUtils.equals(trimToNull(noteEditText.getText().toString()), trimToNull(getArguments().getString(ARG_NOTE)));

		View confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		confirm.setVisibility(editMode ? View.VISIBLE : View.GONE);
		confirm.setEnabled(hasChange);

		// While there is an unsaved change, the negative button uses the annulla string; otherwise
		// it uses indietro.
		int resId = hasChange ? R.string.annulla : R.string.indietro;
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(resId);
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// A cancel, such as the back key, is reported too, so the expiry is also rescheduled on
		// that path.
		onChange();
		super.onCancel(dialog);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// The host must be a ShipmentsCheckActivity. callback is cleared in onDetach, which is why
		// onChange checks it for null.
		callback = ((ShipmentsCheckActivity)getActivity()).headlessFragment;
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View titleLayout = inflater.inflate(R.layout.dialog_fragment_shipments_check_record_title, null);
		TextView titoloTV = (TextView) titleLayout.findViewById(R.id.titoloTV);
	    titoloTV.setText(getArguments().getString(ARG_EMISSION_NUMBER));
	    titleLayout.findViewById(R.id.sottotitoloTV).setVisibility(View.GONE);
		
		View noteLayout = inflater.inflate(R.layout.dialog_fragment_shipments_check_note, null);
		
		editIcon = noteLayout.findViewById(R.id.editIV);
		
		noteScrollView = noteLayout.findViewById(R.id.noteScrollView);
		noteTextView = (TextView) noteLayout.findViewById(R.id.noteTV);
		maxCharTextView = (TextView) noteLayout.findViewById(R.id.maxCharTV);
		noteEditText = (EditText) noteLayout.findViewById(R.id.noteET);
		// The length filter caps typed and pasted input at MAX_CHAR, which the counter shows as
		// its limit.
		noteEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CHAR) });

		String note = getArguments().getString(ARG_NOTE);
		noteTextView.setText(note);

		if (savedInstanceState == null) {
			// On first creation the dialog opens in edit mode only when the note is blank. After
			// recreation, the saved flag from onSaveInstanceState is used instead.
			editMode = trimToNull(note) == null;

			if (note != null) {
				noteEditText.setText(note);
				// Places the cursor at the end of the prefilled note.
				noteEditText.setSelection(noteEditText.getText().length());
			}
		} else {
			editMode = savedInstanceState.getBoolean(KEY_IS_EDIT_MODE);
		}
		
		editIcon.setOnClickListener(new ShipmentNoteClickListener(this, (byte) 0));
		noteEditText.addTextChangedListener(new FilterHolder(() -> { updateCharCount(); updateConfirmButton(); }));
		
		updateCharCount();
		updateViewVisibility();

		ExpiryLayout rlDialogCompat = new ExpiryLayout(getActivity());
		rlDialogCompat.setImpostaScadenzaListener(this);
		rlDialogCompat.addView(noteLayout);
		
		builder.setCustomTitle(titleLayout);
		builder.setView(rlDialogCompat);
		
		builder.setNegativeButton(R.string.annulla, new CancelClickListener(this));
		
		// No listener is set here. AlertDialog's own button handling dismisses the dialog on every
		// click, so the real listener is attached straight to the button after show(). That lets
		// the click handler decide whether the dialog closes.
		builder.setPositiveButton(R.string.shipments_check_note_dialog_save, null);
		
		dialog = builder.create();
		
		dialog.show();
		// The button is looked up only after show(), once the dialog has created its buttons.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ShipmentNoteClickListener(this, (byte) 1));
		updateConfirmButton();
		 
		dialog.setCanceledOnTouchOutside(false);
		 
		UiUtils.configureDialogWindow(dialog.getWindow(), false);
		
		return dialog;
	}
	
	@Override
	public final void onDetach() {
		callback = null;
		super.onDetach();
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the mode needs saving here, because the note and the emission number come from the
		// fragment arguments, which survive recreation.
		outState.putBoolean(KEY_IS_EDIT_MODE, editMode);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		// Reapplies the visibility and enabled state of the buttons each time the dialog becomes
		// visible.
		updateConfirmButton();
	}
	
	public ShipmentCheckNoteDialog(int i) {}
	
	static {
		DebugLog.makeLogTag(TAG);
	}
}
