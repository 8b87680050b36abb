/*
 * Lists one row per year for the calendar picker, starting at the constraints' start year and
 * covering yearSpan years. Each row shows the year number and an accessibility description, which
 * uses a separate string for the current year. Views are inflated from the year layout and wrapped
 * in YearViewHolder.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.Locale;

public final class YearAdapter extends RecyclerView.Adapter {
    public final CalendarFragment calendar;

    public YearAdapter(CalendarFragment calendar) {
        this.calendar = calendar;
    }

    @Override
    public final int getItemCount() {
        // Position 0 is the start year, and the last position is the start year plus yearSpan
        // minus one.
        return this.calendar.constraints.yearSpan;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int position) {
        YearViewHolder holder = (YearViewHolder) baseViewHolder;
        CalendarFragment calendar = this.calendar;
        // E.g. position 3 is three years after the start year.
        int year = calendar.constraints.start.year + position;
        TextView textView = holder.textView;
        // Formatting with the default locale writes the digits the way the user's locale does.
        textView.setText(String.format(Locale.getDefault(), "%d", year));
        Context context = textView.getContext();
        // get(1) reads Calendar.YEAR, so this compares the row's year with today's year to choose
        // the description string.
        if (DateHelper.getTodayCalendar().get(1) == year) {
            textView.setContentDescription(
                    String.format(context.getString(R.string.mtrl_picker_navigate_to_current_year_description), Integer.valueOf(year)));
        } else {
            textView.setContentDescription(
                    String.format(context.getString(R.string.mtrl_picker_navigate_to_year_description), Integer.valueOf(year)));
        }
        PairHolder expanded = calendar.style;
        if (DateHelper.getTodayCalendar().get(1) == year) {
            Object fallback = expanded.second;
            throw null;
        }
        Object fallback = expanded.first;
        throw null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        TextView textView = (TextView) ViewInflater.inflate(viewGroup, R.layout.mtrl_calendar_year, viewGroup, false);
        return new YearViewHolder(textView);
    }
}
