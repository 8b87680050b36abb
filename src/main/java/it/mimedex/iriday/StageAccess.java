/*
 * Answers whether a custom operation of one typology is switched on for one row of a table, by
 * querying the provider's custom operations for a row that matches the table name, row id and
 * typology id.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;

/** Custom operations (tCustomOperations) switched on for a row of a table. */
public final class StageAccess {
    private StageAccess() {}

    public static boolean isEnabled(ContentResolver resolver, String tableName, int rowId, DatamatrixCheckMode operation) {
        try (Cursor c = resolver.query(IridayProvider.UriTarget.CUSTOM_OPERATIONS.getUri(), new String[]{"_id"},
                "TableName = ? AND ReferenceTableRowId = ? AND CustomOperationTypologyId = ?",
                new String[]{tableName, String.valueOf(rowId), String.valueOf(operation.id)}, null)) {
            // True when at least one row matches. A null cursor counts as not enabled, and
            // try-with-resources closes the cursor.
            return c != null && c.moveToFirst();
        }
    }
}
