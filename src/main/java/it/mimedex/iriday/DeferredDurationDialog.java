/*
 * A dialog fragment that lets the user pick a duration, in hours plus minute steps, for the
 * activity selected in the host LavoriActivity, and passes it back to that activity in
 * milliseconds. onCreateDialog must run first: it fetches the headless state object, builds the
 * title and both pickers and reads the step size from preferences. refreshContent,
 * updateDurationText and onValueChange all rely on the fields it sets. The dialog closes itself
 * when nothing is selected, and onDetach drops the state reference.
 */
package it.mimedex.iriday;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.ActualActivity;
import unnamed.DebugLog;
import unnamed.Settings;

public class DeferredDurationDialog extends RefreshableDialogFragment implements NumberPicker.OnValueChangeListener {
    public LavoriActivity.LavoriState workController;
    public TextView titleView;
    public NumberPicker hoursPicker, minutesPicker;
    public TextView durationView;
    /**
     * Minutes per step of the minute picker; picker index i stands for i * stepMinutes minutes.
     */
    public int stepMinutes;

    static {
        DebugLog.makeLogTag("SelDurataDF");
    }

    public DeferredDurationDialog() {
    }

    @Override
    public final void refreshContent() {
        ActualActivity actualActivity = workController.getSelectedItem();
        // With no selected activity the dialog dismisses itself instead of keeping a stale title.
        if (actualActivity == null) {
            dismiss();
            return;
        }
        titleView.setText(actualActivity.stage.description);
    }

    public final void updateDurationText() {
        // The minute picker holds a step index, so it is scaled by stepMinutes; index 3 with a
        // 15-minute step shows 45 minutes.
        String duration = getString(R.string.seleziona_deferred_duration_dialog_durata_value, hoursPicker.getValue(), minutesPicker.getValue() * stepMinutes);
        durationView.setText(duration);
    }

    /**
     * Crea il dialog associato al fragment
     *
     * @param savedInstanceState lo stato memorizzato da precedenti avvii del fragment
     * @return il dialog
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The host must be a LavoriActivity; its headless field supplies the selection that
        // refreshContent reads a few lines below.
        workController = ((LavoriActivity) getActivity()).headless;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View titleView = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        this.titleView = (TextView) titleView.findViewById(R.id.titoloTV);
        ((TextView) titleView.findViewById(R.id.sottotitoloTV)).setText(R.string.seleziona_deferred_duration_dialog_subtitle);
        // titleView is assigned just above, so refreshContent can set the title or dismiss.
        refreshContent();

        stepMinutes = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).getInt("mesDeferredInsertStep", 30);
        // A stored step outside Settings.allowedIntervals falls back to 30, the same value used
        // when nothing is stored.
        if (!Settings.allowedIntervals.contains(stepMinutes)) {
            stepMinutes = 30;
        }

        long start;
        int defaultHours = 1, defaultMinutes = 0;
        if (getArguments().containsKey("duration")) {
            start = getArguments().getLong("duration");
            // Example: 5,400,000 ms with a 30-minute step gives 1 hour, and the 1,800,000 ms
            // remainder divided by 1,800,000 gives step index 1; a remainder that is not a whole
            // step rounds down. Without a duration argument the pickers start at 1 hour 0 minutes.
            defaultHours = (int) (start / 3600000);
            defaultMinutes = ((int) (start % 3600000)) / (stepMinutes * 60000);
        }

        // Number of minute steps in one hour; a 30-minute step gives 2, labelled 00 and 30.
        final int minutesCount = 60 / stepMinutes;
        String[] minutesDisplayedValues = new String[minutesCount];
        for (int i = 0; i < minutesCount; i++) {
            minutesDisplayedValues[i] = String.format("%02d", i * stepMinutes);
        }

        View contentView = inflater.inflate(R.layout.dialog_fragment_seleziona_deferred_duration, null);

        durationView = (TextView) contentView.findViewById(R.id.durataTV);

        hoursPicker = (NumberPicker) contentView.findViewById(R.id.oreNP);
        hoursPicker.setMinValue(0);
        // Hours range from 0 to 24, so 24 h is the longest duration before minutes are added.
        hoursPicker.setMaxValue(24);
        //Evita che con scroll verso fine lista orari torni a 0
        hoursPicker.setWrapSelectorWheel(false);
        hoursPicker.setValue(defaultHours);
        hoursPicker.setOnValueChangedListener(this);
        hoursPicker.clearFocus();

        minutesPicker = (NumberPicker) contentView.findViewById(R.id.minutiNP);
        minutesPicker.setMinValue(0);
        // The top index equals the label count minus one, so the range matches the displayed
        // values passed next.
        minutesPicker.setMaxValue((60 / stepMinutes) - 1);
        minutesPicker.setDisplayedValues(minutesDisplayedValues);
        minutesPicker.setWrapSelectorWheel(false);
        minutesPicker.setValue(defaultMinutes);
        minutesPicker.setOnValueChangedListener(this);

        updateDurationText();


        builder.setCustomTitle(titleView);
        builder.setView(contentView);
        // The selected duration (hours plus minute steps, in ms) becomes the activity's duration.
        builder.setPositiveButton(R.string.ok, (d, which) -> ((LavoriActivity) getActivity()).setDuration(hoursPicker.getValue() * 3600000L + minutesPicker.getValue() * stepMinutes * 60000L));
        builder.setNegativeButton(R.string.annulla, null);

        Dialog dialog = builder.create();
        //impedisce chiusura del AlertDialog se si clicca l'esterno del popup
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final void onDetach() {
        // Releases the state object fetched in onCreateDialog so the fragment does not hold it
        // once detached.
        workController = null;
        super.onDetach();
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // A change in either picker calls scheduleExpiry on the state object before the label is
        // refreshed.
        workController.scheduleExpiry();
        updateDurationText();
    }

}
