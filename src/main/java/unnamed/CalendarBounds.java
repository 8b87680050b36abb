/*
 * Holds a nullable selected time in milliseconds; its static initializer builds start-of-day
 * calendars for the first month of 1900 and the last month of 2100.
 */
package unnamed;

import java.util.Calendar;

public final class CalendarBounds {
    /**
     * Null means no time has been selected.
     */
    public Long selectedMillis;

    static {
        //  Min Date to start at
        final long minDateToStartAt = MonthInfo.of(1900, Calendar.JANUARY).timeInMillis;
        final Calendar cal1 = CalendarUtils.newCalendar(null);
        cal1.setTimeInMillis(minDateToStartAt);
        CalendarUtils.startOfDay(cal1).getTimeInMillis();

        // Max Date to end at
        final long maxDateToEndAt = MonthInfo.of(2100, Calendar.DECEMBER).timeInMillis;
        final Calendar cal2 = CalendarUtils.newCalendar(null);
        cal2.setTimeInMillis(maxDateToEndAt);
        CalendarUtils.startOfDay(cal2).getTimeInMillis();
    }
}
