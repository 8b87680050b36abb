/*
 * Builds plain SQLite cursors for a database, but first hands each query, wrapped in a QueryEvent,
 * to the provider's query binder, so the binder is called before the cursor exists.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.util.Objects;

public final class LoggingCursorFactory implements SQLiteDatabase.CursorFactory {

    public final QueryCursorProvider queryLogger;


    public LoggingCursorFactory(QueryCursorProvider queryLogger) {
        this.queryLogger = queryLogger;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver cursorDriver, String editTable, SQLiteQuery query) {
        // A null query stops here with a NullPointerException, so nothing is bound and no cursor
        // is made.
        queryLogger.query.bind(new QueryEvent(Objects.requireNonNull(query)));
        return new SQLiteCursor(cursorDriver, editTable, query);
    }
}
