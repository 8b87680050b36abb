package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;

/**
 * Debug dumps of the local database to the log, from the toolbar's hidden debug items.
 */
public abstract class DbDebug {

    public static final String TAG = DebugLog.makeLogTag("DbDebug");

    /** Logs every row the provider answers for uri; with the raw-query target, selection is the SQL. */
    public static void dumpQuery(ContentResolver contentResolver, Uri uri, String selection) {
        try (Cursor cursor = contentResolver.query(uri, null, selection, null, null)) {
            Log.d(TAG, DatabaseUtils.dumpCursorToString(cursor));
        }
    }
}
