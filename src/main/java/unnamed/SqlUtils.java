package unnamed;

import android.database.sqlite.SQLiteDatabase;

public abstract class SqlUtils {
    /**
     * Runs the statements in order, with no transaction of its own.
     */
    public static void execAll(SQLiteDatabase db, String... statements) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }
}
