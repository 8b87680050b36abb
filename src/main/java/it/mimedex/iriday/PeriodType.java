package it.mimedex.iriday;

import java.time.temporal.ChronoUnit;

/** The periods of tPeriods (PeriodId of maintenances and quizzes) and the calendar unit of each. */
public enum PeriodType {
    DAY(1, ChronoUnit.DAYS),
    WEEK(2, ChronoUnit.WEEKS),
    MONTH(3, ChronoUnit.MONTHS),
    YEAR(4, ChronoUnit.YEARS);

    public final int id;
    public final ChronoUnit chronoUnit;

    PeriodType(int id, ChronoUnit chronoUnit) {
        this.id = id;
        this.chronoUnit = chronoUnit;
    }

    /** The period of that id, null when unknown. */
    public static PeriodType getEnum(int id) {
        for (PeriodType type : values()) {
            if (type.id == id) return type;
        }
        return null;
    }
}
