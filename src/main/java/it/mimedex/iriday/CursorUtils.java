package it.mimedex.iriday;

import android.database.Cursor;

/**
 * Reads an optional id, a name and an active flag from the current row of a cursor.
 */
public final class CursorUtils
{
    public String name;
    public boolean active;
    public Integer recordId;
    
    public static CursorUtils fromCursor(Cursor c, String recordIdFieldName, String nameFieldName, String isActiveFieldName)
    {
        CursorUtils result = new CursorUtils();
    
        // se la colonna record id è stata richiesta, esiste e ha un valore, lo preleva
        if (recordIdFieldName != null &&
                c.getColumnIndex(recordIdFieldName) >= 0 &&
                !c.isNull(c.getColumnIndex(recordIdFieldName)))
            result.recordId = c.getInt(c.getColumnIndex(recordIdFieldName));
        
        // preleva il valore dell'attività
        result.active = c.getInt(c.getColumnIndex(isActiveFieldName)) == 1;
    
        // preleva il nome
        result.name = c.getString(c.getColumnIndex(nameFieldName));
        
        return result;
    }
}
