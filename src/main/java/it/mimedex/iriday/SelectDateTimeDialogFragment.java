/*
 * Lets the user pick a date and a time on a minute grid for an article stage of the LavoriActivity
 * headless state, and shows the given start timestamp and machine code. The calendar field is the
 * single selection: picker changes rebuild it, the adesso button sets it to the synced current
 * time, and it is saved and restored across recreation. Errors go on the selection text through
 * showError, and any picker change or pause drops the pending delayed action. OK is handled by an
 * ActionClickListener, and cancelling resets the step dispatcher when the arguments mark an
 * end-of-sequence operation.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.Calendar;

import unnamed.ActionClickListener;

import unnamed.TimeSync;
import unnamed.DateTimeFormatUtil;
import unnamed.CancelClickListener;
import unnamed.ActionRunner;
import unnamed.GroupKey;
import unnamed.DebugLog;

public class SelectDateTimeDialogFragment extends DialogFragment
implements NumberPicker.OnValueChangeListener, DatePicker.OnDateChangedListener, View.OnClickListener {
	static {
		DebugLog.makeLogTag("SelDataOraDF");
	}

	public static final int DEFAULT_VALUE = 0;

	public Calendar calendar;
	public DatePicker datePicker;
	public NumberPicker minutePicker;
	public NumberPicker hourPicker;
	public TextView selectionText;
	/**
	 * Read from settingPrefs with a default of 15, and forced back to 15 unless it divides 60. The
	 * minute picker shows its index times this step.
	 */
	public int minuteStep;
	/**
	 * Holds the delayed ActionRunner posted by showError. Picker changes, the adesso button and
	 * onPause remove it before it runs.
	 */
	public Handler handler;
	public LavoriActivity.LavoriState activityListener;
	public long startTimestamp;

	public SelectDateTimeDialogFragment() {}

	public SelectDateTimeDialogFragment(int ignored) {}

	/**
	 * Uses activityListener, so it needs onCreateDialog to have set it first.
	 */
	public final void finishSequenceIfNeeded() {
		if (getArguments().getBoolean("isEndSequenceOperation")) {
			activityListener.stepDispatcher.reset();
		}
	}

	public final void updateCalendarFromPickers() {
		// Seconds are set to 0 here and milliseconds next, since this set call leaves MILLISECOND
		// untouched. Example: hour 14, minute index 3 and step 15 give 14:45:00.000 on the picked
		// date.
		calendar.set(
			datePicker.getYear(),
			datePicker.getMonth(),
			datePicker.getDayOfMonth(),
			hourPicker.getValue(),
			minutePicker.getValue()*minuteStep,
			0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public final void showError(final String message) {
		selectionText.requestFocus();
		selectionText.setError(message);
		handler.removeCallbacksAndMessages(null);
		// Any pending action is replaced, so repeated errors restart the 3000 ms delay rather than
		// stacking.
		handler.postDelayed(new ActionRunner(this, 24), 3000);
	}

	public final void updateSelectionText() {
		selectionText.setText(DateTimeFormatUtil.formatDateTime(0, 3, calendar.getTimeInMillis()));
		final SessionFragment listener = activityListener;
		if (listener != null) {
			listener.scheduleExpiry();
		}
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		finishSequenceIfNeeded();
		super.onCancel(dialog);
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
		case R.id.adessoButton:
			handler.removeCallbacksAndMessages(null);
			selectionText.setError(null);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(TimeSync.getTime());
			datePicker.updateDate(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
			hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
			final int minute = calendar.get(Calendar.MINUTE);
			minutePicker.setValue(minute/minuteStep);
			// Set after the pickers move, so that whatever their listeners wrote into
			// this.calendar is replaced by the exact synced time. The minute picker is floored to
			// the step: 10:37 with step 15 shows index 2, labelled 30. This field keeps the real
			// minute.
			this.calendar.setTimeInMillis(calendar.getTimeInMillis());
			updateSelectionText();
			break;
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {final AlertDialog.Builder builder;
		// Set first because the missing-stage path below calls finishSequenceIfNeeded, which needs
		// it.
		activityListener = ((LavoriActivity)getActivity()).headless;
		builder = new AlertDialog.Builder(getActivity());
		handler = new Handler();
		final GroupKey articleStageItemKey =
			(GroupKey)getArguments().getSerializable("articleStageItemKey");
		final ArticleStage articleStage =
			(ArticleStage)activityListener.articlesById.get(articleStageItemKey.id);
		// With no stage for the key, the sequence is ended if flagged and the fragment dismissed.
		// A bare dialog is still returned, since onCreateDialog must return one.
		if (articleStage == null) {
			finishSequenceIfNeeded();
			dismiss();
			return builder.create();
		}
		final ActualActivityItem actualActivityItemKey =
			(ActualActivityItem)getArguments().getSerializable("actualActivityItemKey");
		startTimestamp = getArguments().getLong("startTimestamp");
		final String machineCode = getArguments().getString("machineCode");
		final SharedPreferences sharedPreferences =
			MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
		minuteStep = sharedPreferences.getInt(
			"mesNotSupervisedEndMinutesStep",
			15);
		View view;
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		view = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
		((TextView)view.findViewById(R.id.titoloTV))
			.setText(articleStage.getLabel());
		((TextView)view.findViewById(R.id.sottotitoloTV))
			.setText(getString(R.string.seleziona_data_ora_non_presidiata_dialog_subtitle_not_supervised_pause, machineCode));
		builder.setCustomTitle(view);
		view = inflater.inflate(R.layout.dialog_fragment_seleziona_data_ora_non_presidiata, null);
		final Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(startTimestamp);
		((TextView)view.findViewById(R.id.startTimestampTV)).setText(DateTimeFormatUtil.formatDateTime(2, 3, startCalendar.getTimeInMillis()));
		view.findViewById(R.id.adessoButton).setOnClickListener(this);
		calendar = Calendar.getInstance();
		// A saved calendarMillis brings back the user's choice after recreation. A fresh dialog
		// starts at the synced current time.
		if (savedInstanceState != null) {
			calendar.setTimeInMillis(savedInstanceState.getLong("calendarMillis"));
		} else {
			calendar.setTimeInMillis(TimeSync.getTime());
		}
		selectionText = (TextView)view.findViewById(R.id.selectionTV);
		datePicker = (DatePicker)view.findViewById(R.id.datePicker);
		datePicker.setCalendarViewShown(false);
		datePicker.setSpinnersShown(true);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
		// The step must evenly divide an hour, otherwise fall back to 15 minutes
		if (minuteStep <= 0 || minuteStep > 60 || 60%minuteStep != 0) {
			minuteStep = 15;
		}
		// Example: step 20 gives the three labels 00, 20 and 40 and a maximum index of 2. Step 7
		// fails the 60%7 == 0 test above and becomes 15.
		final int steps = 60/minuteStep;
		final String[] values = new String[steps];
		for (int i = 0; i < steps; ++i) {
			values[i] = String.format("%02d", i*minuteStep);
		}
		hourPicker = (NumberPicker)view.findViewById(R.id.oreNP);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		minutePicker = (NumberPicker)view.findViewById(R.id.minutiNP);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(steps - 1);
		minutePicker.setDisplayedValues(values);
		hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		final int minute = calendar.get(Calendar.MINUTE);
		minutePicker.setValue(minute/minuteStep);
		hourPicker.setOnValueChangedListener(this);
		minutePicker.setOnValueChangedListener(this);
		updateSelectionText();
		builder.setView(view);
		// Passing null here and setting the button's own listener after show keeps AlertDialog
		// from dismissing on OK, so the dialog can stay open. getButton returns the button only
		// once the dialog is shown.
		builder.setPositiveButton(R.string.ok, null);
		builder.setNegativeButton(R.string.annulla,
			new CancelClickListener(this));
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
			new ActionClickListener(this, (byte)21));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Works like onValueChange: any picker edit drops the pending delayed action and the error,
	 * rebuilds the calendar from all pickers and refreshes the text. Refreshing the text also
	 * extends the session expiry.
	 */
	@Override
	public final void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
		handler.removeCallbacksAndMessages(null);
		selectionText.setError(null);
		updateCalendarFromPickers();
		updateSelectionText();
	}

	@Override
	public final void onPause() {
		super.onPause();

		handler.removeCallbacksAndMessages(null);
		// selectionText stays null when onCreateDialog returned early for a missing stage.
		if (selectionText != null) {
			selectionText.setError(null);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putLong("calendarMillis", calendar.getTimeInMillis());
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
		handler.removeCallbacksAndMessages(null);
		selectionText.setError(null);
		updateCalendarFromPickers();
		updateSelectionText();
	}
}
