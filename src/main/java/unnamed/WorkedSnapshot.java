package unnamed;

import android.database.Cursor;

import java.math.BigDecimal;

import it.mimedex.iriday.DbUtils;

/** Worked hours and quantity of a maintained item (or of a report) at a given time. */
public final class WorkedSnapshot {
    public long timestamp;
    public Double workedHours;
    public BigDecimal workedQuantity;

    /** Reads the three columns; null when the timestamp is null (no data). */
    public static WorkedSnapshot fromCursor(Cursor cursor, String timestampColumn, String hoursColumn, String quantityColumn) {
        int timestampIndex = cursor.getColumnIndex(timestampColumn);
        if (cursor.isNull(timestampIndex)) return null;
        WorkedSnapshot snapshot = new WorkedSnapshot();
        snapshot.timestamp = cursor.getLong(timestampIndex);
        int hoursIndex = cursor.getColumnIndex(hoursColumn);
        if (!cursor.isNull(hoursIndex)) snapshot.workedHours = cursor.getDouble(hoursIndex);
        int quantityIndex = cursor.getColumnIndex(quantityColumn);
        if (!cursor.isNull(quantityIndex)) snapshot.workedQuantity = DbUtils.toDecimal(cursor.getLong(quantityIndex));
        return snapshot;
    }
}
