/*
 * Maps stored numeric ids to date units, each carrying the matching java.util.Calendar field and
 * java.time ChronoUnit. A static SparseArray, filled once from all constants, serves lookups by
 * id.
 */
package it.mimedex.iriday;

import android.util.SparseArray;

import java.time.temporal.ChronoUnit;
import java.util.Calendar;

public enum DateUnit {

    SECOND(6, Calendar.SECOND, ChronoUnit.SECONDS),
    MINUTE(7, Calendar.MINUTE, ChronoUnit.MINUTES),
    HOUR(8, Calendar.HOUR, ChronoUnit.HOURS),
    DAY(2, Calendar.DAY_OF_YEAR, ChronoUnit.DAYS),
    WEEK(3, Calendar.WEEK_OF_YEAR, ChronoUnit.WEEKS),
    MONTH(4, Calendar.MONTH, ChronoUnit.MONTHS),
    YEAR ( 5, Calendar.YEAR, ChronoUnit.YEARS),
    ;

    int id;
    int calendarField;
    ChronoUnit chronoUnit;

    DateUnit(int id, int calendarField, ChronoUnit chrono) {
        this.id = id;
        this.calendarField = calendarField;
        this.chronoUnit = chrono;
    }

    private static final SparseArray<DateUnit> enumMap = new SparseArray<>();

    static {
        for (DateUnit val : DateUnit.values()) {
            enumMap.put(val.id, val);
        }
    }

    /**
     * Looks up by the id field, not the ordinal, since the ids do not follow declaration order. An
     * unknown id returns null.
     */
    public static DateUnit getEnum(int id) {
        return enumMap.get(id);
    }

}
