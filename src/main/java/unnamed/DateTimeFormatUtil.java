/*
 * Builds display text for timestamps and durations from the app's string resources and the default
 * locale. formatRelativeDate uses getRelativeDayName to replace today, yesterday or tomorrow with
 * their resource names, and otherwise falls back to a locale date format. formatDateTime appends a
 * locale time. The duration methods truncate their input to whole seconds, and formatDuration
 * splits that into hours, minutes and seconds.
 */
package unnamed;

import android.content.Context;

import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Classe per il formato di date e orari
 */
public abstract class DateTimeFormatUtil {

    // Costanti
    public final static int FORMAT_NONE = 0;


    // Inizializzazione
    static {
        DebugLog.makeLogTag("TimeFormat");
    }


    // Rende il nome descrittivo di una data: oggi, ieri, domani oppure null
    public static String getRelativeDayName(long utcTime) {
        // Days are measured from TimeSync.getTime() rather than read straight from the calendar,
        // and they are compared in the default time zone of Calendar.getInstance().
        long now = TimeSync.getTime();

        // oggi
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);

        // ieri
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        // Calendar.add rolls over month and year, so on 1 January yesterday is 31 December of the
        // previous year and the three-field comparison still matches.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // domani
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(now);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        // data di riferimento
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(utcTime);

        // prepara il testo
        Context context = MyApplication.appContext;
        // Year, month and day are all compared, so the same day and month in another year returns
        // null.
        if (today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH))
            // oggi
            return context.getString(R.string.oggi);
        else if (yesterday.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && yesterday.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && yesterday.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH))
            // ieri
            return context.getString(R.string.ieri);
        else if (tomorrow.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && tomorrow.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && tomorrow.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH))
            // domani
            return context.getString(R.string.domani);
        else
            // altra data
            return null;
    }

    // Formatta una data in forma relativa
    public static String formatRelativeDate(int format, long utcTime) {
        try {
            String dayName = getRelativeDayName(utcTime);
            if (dayName != null) {
                // nome relativo del giorno
                return dayName;
            } else {
                // data in formato locale
                DateFormat dateFormat = DateFormat.getDateInstance(format, Locale.getDefault());
                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(utcTime);
                return dateFormat.format(date.getTime());
            }
        } catch (Exception e) {
            ErrorLogger.saveException(e, true);
            return null;
        }
    }

    // Formatta data/ora
    public static String formatDateTime(int dateFormat, int timeFormat, long utcTime) {
        DateFormat tf = DateFormat.getTimeInstance(timeFormat, Locale.getDefault());
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(utcTime);
        // The date part comes from formatRelativeDate, so the result reads as the resource for
        // today, or a locale date, followed by a comma, a space and the time.
        return formatRelativeDate(dateFormat, utcTime) + ", " + tf.format(timeCalendar.getTime());
    }

    public static String formatDurationMillis(long millis) {
        // Division followed by the cast truncates toward zero: 1999 ms becomes 1 second, and
        // anything under 1000 ms becomes 0, which is printed as " -".
        return formatDuration((long) (millis / 1e3));
    }

    public static String formatDurationSeconds(double seconds) {
        return formatDuration((long) seconds);
    }

    public static String formatDuration(long duration) {
        // esamina la durata
        if (duration == 0)
            return " -";
        long hour = 0;
        int minute = 0;
        int second = 0;
        // A negative duration skips the split and leaves all parts at zero, so it produces an
        // empty string.
        if (duration > 0) {
            hour = duration / 3600;
            // Worked example: 3725 gives hour 1, minuteSecond 125, minute 2 and second 5.
            int minuteSecond = (int) (duration - (hour * 3600));
            if (minuteSecond > 0) {
                minute = minuteSecond / 60;
                second = minuteSecond - (minute * 60);
            }
        }

        // compone la durata
        StringBuilder dur = new StringBuilder();
        boolean sp = false;
        if (hour > 0) {
            dur.append(hour);
            dur.append(" ");
            // The quantity passed is 1 for one hour and 2 for more, so the plural resource's form
            // for that count is used.
            dur.append(MyApplication.appContext.getResources().getQuantityString(R.plurals.ore, hour > 1 ? 2 : 1));
            sp = true;
        }
        // Minutes are also printed when hours and seconds are both present, so 3605 reads as 1
        // hour, 0 min, 5 sec; parts are separated by two spaces.
        if (minute > 0 || hour > 0 && second > 0) {
            if (sp)
                dur.append("  ");
            dur.append(minute);
            dur.append(" min");
            sp = true;
        }
        if (second > 0) {
            if (sp)
                dur.append("  ");
            dur.append(second);
            dur.append(" sec");
        }

        // restituisce la durata in formato stringa
        return dur.toString();
    }

}
