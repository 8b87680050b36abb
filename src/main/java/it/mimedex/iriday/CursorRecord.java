/*
 * Copies the current cursor row into a mutable record holding text, a flag and an optional
 * integer.
 */
package it.mimedex.iriday;

import android.database.Cursor;

public final class CursorRecord {
    public String textValue;
    public boolean flag;
    public Integer optionalNumber;

    public static CursorRecord fromCursor(Cursor c, String idColumn, String textColumn, String flagColumn) {
        CursorRecord r = new CursorRecord();
        // optionalNumber stays null unless idColumn is given, exists in the cursor and is not NULL
        // in this row.
        if (idColumn != null && c.getColumnIndex(idColumn) >= 0) {
            if (!c.isNull(c.getColumnIndex(idColumn))) {
                r.optionalNumber = c.getInt(c.getColumnIndex(idColumn));
            }
        }
        // Any value other than exactly 1, such as 0 or 2, yields false.
        r.flag = c.getInt(c.getColumnIndex(flagColumn)) == 1;
        r.textValue = c.getString(c.getColumnIndex(textColumn));
        return r;
    }
}
