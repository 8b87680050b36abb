/*
 * Turns each date change in a DatePicker into a timestamp on the edit-attribute dialog, then has
 * the dialog redraw.
 */
package unnamed;

import android.widget.DatePicker;

import java.util.Calendar;

public final class DatePickerListener implements DatePicker.OnDateChangedListener {
    public final it.mimedex.iriday.EditAttributeDialogFragment host;

    public DatePickerListener(it.mimedex.iriday.EditAttributeDialogFragment dialog) {
        this.host = dialog;
    }

    @Override
    public final void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // Only the date fields are replaced, so the hour and minute come from the moment of the
        // change; both DatePicker and Calendar count months from 0.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        this.host.selectedDate = calendar.getTimeInMillis();
        this.host.updateViews();
    }
}
