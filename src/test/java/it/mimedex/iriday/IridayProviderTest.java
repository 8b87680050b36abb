/*
 * Exercises the app's content provider end to end through a Robolectric ContentResolver. Tests
 * reach tables by UriTarget URIs and check the outcome with raw SQL sent through RAW_QUERY.
 * Provider commands such as PING, FLUSH_DB, CLEAN_DB_EXCEPT_ERRORS and RESET_DB go through
 * DbUtils.callProviderAction. The helpers causal and error build rows with just the columns these
 * tests need. tearDown closes the database with CLOSE_DB after each test.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.IridayProvider.DbCommand;
import it.mimedex.iriday.IridayProvider.UriTarget;

/** The local database through IridayProvider, reached by its authority from a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class IridayProviderTest {
    /**
     * Needed as a plain string because applyBatch takes an authority rather than a URI; also used
     * to build the unknown URI.
     */
    private static final String AUTHORITY = "it.mimedex.iriday.mes.contentprovider";
    /**
     * Set in setUp before each test from the Robolectric application.
     */
    private ContentResolver cr;

    @Before
    public void setUp() {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        DbUtils.callProviderAction(cr, DbCommand.CLOSE_DB);
    }

    private long rawLong(String sql) {
        try (Cursor c = cr.query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * The explicit _id lets tests address the row and force a duplicate-key failure;
     * IsNoteRequired is always 0.
     */
    private static ContentValues causal(int id, String code, int hidden) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("Code", code);
        v.put("IsHidden", hidden);
        v.put("IsNoteRequired", 0);
        return v;
    }

    /**
     * Every row gets the same isException, DbVersion and TimeStamp, so only Message tells rows
     * apart in the purge test.
     */
    private static ContentValues error(String message) {
        ContentValues v = new ContentValues();
        v.put("isException", 0);
        v.put("Message", message);
        v.put("DbVersion", 1);
        v.put("TimeStamp", 1000L);
        return v;
    }

    /**
     * The provider answers STOP_CAUSALS_EXIST with one row whose _exists column is 1 when the
     * selection matches.
     */
    private boolean stopCausalsExist(String where) {
        try (Cursor c = cr.query(UriTarget.STOP_CAUSALS_EXIST.getUri(), null, where, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("_exists")) == 1;
        }
    }

    @Test
    public void schemaIsVersion79WithThePlaceholderUser() {
        // A fresh database carries schema version 79 and one disabled placeholder user with _id 0.
        assertEquals(79, rawLong("PRAGMA user_version"));
        assertEquals(1, rawLong("SELECT COUNT(*) FROM tUsers WHERE _id = 0 AND IsDisabled = 1"));
    }

    @Test
    public void insertQueryExistsUpdateDelete() {
        // The table starts empty, so nothing matches yet.
        assertEquals(false, stopCausalsExist("IsHidden = 0"));
        Uri inserted = cr.insert(UriTarget.STOP_CAUSALS.getUri(), causal(7, "GUASTO", 0));
        // insert returns a URI ending in the row id, which here is the explicit _id 7.
        assertEquals(7, Long.parseLong(inserted.getLastPathSegment()));
        assertEquals(true, stopCausalsExist("IsHidden = 0"));

        try (Cursor c = cr.query(UriTarget.STOP_CAUSALS.getUri(), new String[]{"Code"}, "_id = ?", new String[]{"7"}, null)) {
            c.moveToFirst();
            assertEquals("GUASTO", c.getString(0));
        }

        ContentValues hide = new ContentValues();
        hide.put("IsHidden", 1);
        // One row matches; once it is hidden, no visible stop causal remains.
        assertEquals(1, cr.update(UriTarget.STOP_CAUSALS.getUri(), hide, "_id = ?", new String[]{"7"}));
        assertEquals(false, stopCausalsExist("IsHidden = 0"));

        // "upsert=true" inserts the row when the update matches none.
        Uri upsert = UriTarget.STOP_CAUSALS.getUri().buildUpon().appendQueryParameter("upsert", "true").build();
        // No row 8 exists, so the update matches none and upsert inserts it. It still reports 1,
        // and the table then holds rows 7 and 8.
        assertEquals(1, cr.update(upsert, causal(8, "SETUP", 0), "_id = 8", null));
        assertEquals(2, rawLong("SELECT COUNT(*) FROM tStopCausals"));

        // A null selection deletes every row and returns how many went: 2.
        assertEquals(2, cr.delete(UriTarget.STOP_CAUSALS.getUri(), null, null));
        assertEquals(0, rawLong("SELECT COUNT(*) FROM tStopCausals"));
    }

    @Test
    public void batchIsOneTransaction() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(UriTarget.STOP_CAUSALS.getUri()).withValues(causal(1, "A", 0)).build());
        ops.add(ContentProviderOperation.newInsert(UriTarget.STOP_CAUSALS.getUri()).withValues(causal(2, "B", 0)).build());
        // applyBatch returns one result per operation.
        assertEquals(2, cr.applyBatch(AUTHORITY, ops).length);
        assertEquals(2, rawLong("SELECT COUNT(*) FROM tStopCausals"));

        // A duplicate key fails the batch and rolls back its earlier insert.
        ops.clear();
        ops.add(ContentProviderOperation.newInsert(UriTarget.STOP_CAUSALS.getUri()).withValues(causal(3, "C", 0)).build());
        ops.add(ContentProviderOperation.newInsert(UriTarget.STOP_CAUSALS.getUri()).withValues(causal(1, "A", 0)).build());
        try {
            cr.applyBatch(AUTHORITY, ops);
            fail("duplicate key accepted");
        } catch (OperationApplicationException expected) {
        }
        // Row 3 was the first operation of the failed batch, so its absence proves the rollback.
        assertEquals(0, rawLong("SELECT COUNT(*) FROM tStopCausals WHERE _id = 3"));
    }

    @Test
    public void bulkInsertThenPurgeKeepsTheLast30Errors() {
        ContentValues[] rows = new ContentValues[35];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = error("e" + i);
        }
        // bulkInsert returns the number of rows stored: 35, with messages e0 to e34.
        assertEquals(35, cr.bulkInsert(UriTarget.ERRORS.getUri(), rows));
        // The purge reports -1 rather than a row count. Keeping 30 of 35 drops five rows, e0 to
        // e4, so e34 stays and e4 is gone.
        assertEquals(-1, cr.delete(UriTarget.ERRORS_PURGE.getUri(), null, null));
        assertEquals(30, rawLong("SELECT COUNT(*) FROM tErrors"));
        assertEquals(1, rawLong("SELECT COUNT(*) FROM tErrors WHERE Message = 'e34'"));
        assertEquals(0, rawLong("SELECT COUNT(*) FROM tErrors WHERE Message = 'e4'"));
    }

    @Test
    public void callCommands() {
        cr.insert(UriTarget.STOP_CAUSALS.getUri(), causal(1, "A", 0));
        cr.insert(UriTarget.ERRORS.getUri(), error("kept"));

        // PING answers with a null Bundle, while FLUSH_DB returns one.
        assertNull(DbUtils.callProviderAction(cr, DbCommand.PING));
        assertNotNull(DbUtils.callProviderAction(cr, DbCommand.FLUSH_DB));

        // Every table is emptied except tErrors.
        DbUtils.callProviderAction(cr, DbCommand.CLEAN_DB_EXCEPT_ERRORS);
        assertEquals(0, rawLong("SELECT COUNT(*) FROM tStopCausals"));
        // The placeholder user is removed too; only RESET_DB recreates it.
        assertEquals(0, rawLong("SELECT COUNT(*) FROM tUsers"));
        assertEquals(1, rawLong("SELECT COUNT(*) FROM tErrors"));

        // RESET_DB rebuilds the schema, placeholder user included.
        DbUtils.callProviderAction(cr, DbCommand.RESET_DB);
        assertEquals(0, rawLong("SELECT COUNT(*) FROM tErrors"));
        assertEquals(1, rawLong("SELECT COUNT(*) FROM tUsers"));
    }

    @Test
    public void olderVersionIsWipedAndRebuilt() {
        cr.insert(UriTarget.STOP_CAUSALS.getUri(), causal(1, "A", 0));
        // Closes the provider's handle so the file can be opened directly and its version
        // rewritten.
        DbUtils.callProviderAction(cr, DbCommand.CLOSE_DB);
        Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(ctx.getDatabasePath("db.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A version below 79 sends the next open down the wipe-and-rebuild path.
        old.setVersion(78);
        old.close();
        // The key lets the test check that the rebuild also clears settingPrefs.
        ctx.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit().putString("k", "v").commit();

        // This query reopens the database. That open restores version 79, drops row 1 and removes
        // the preference key.
        assertEquals(79, rawLong("PRAGMA user_version"));
        assertEquals(0, rawLong("SELECT COUNT(*) FROM tStopCausals"));
        assertFalse(ctx.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).contains("k"));
    }

    @Test
    public void unknownUriIsRejected() {
        try {
            cr.query(Uri.parse("content://" + AUTHORITY + "/noSuchTable"), null, null, null, null);
            fail("unknown uri accepted");
        } catch (UnsupportedOperationException expected) {
            // The message carries the full rejected URI.
            assertEquals("Uri sconosciuto: content://" + AUTHORITY + "/noSuchTable", expected.getMessage());
        }
    }
}
