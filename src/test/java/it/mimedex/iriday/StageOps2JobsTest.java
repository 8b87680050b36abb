/*
 * Exercises the shipment check on one delivery note seeded in setUp: document 100 with a single
 * row for article 10, stored as Quantity 50000 in unit PZ. The first test calls ArticleCheckLoader
 * and AccountingDocumentSync directly and follows the derived DocumentCheckStatus through save,
 * second save and delete. The other tests drive ShipmentsCheckActivity from its list through the
 * document fragment, the record dialog and the history. They use await to poll for background
 * loads, then read the stored rows back with the raw-query helper one. After each test the
 * database is closed through a provider command.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.IridayProvider.DbCommand;
import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.mes.R;
import unnamed.DocumentCheckStatus;
import unnamed.DocumentTotals;
import unnamed.ItemBatch;
import unnamed.LoadState;
import unnamed.MoneyAmount;
import unnamed.RecordRowType;
import unnamed.SaveResult;

/**
 * Shipment check, data path: a delivery note on the device, a check record entered for its
 * article (loaded as the record dialog loads it, saved as its OK button saves it) and the document
 * status the list derives; a rejection without causal is an error, a deleted record leaves the
 * status.
 */
@RunWith(RobolectricTestRunner.class)
public class StageOps2JobsTest {
    /**
     * This is the Robolectric application's resolver. It is set in setUp and used for all seeding
     * and all queries.
     */
    private ContentResolver cr;

    @Before
    public void setUp() {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Rows are seeded in dependency order: a unit, an article using it, a non-issued document
        // type, a document of that type dated today, and one row of 50000 for article 10. Ids 1,
        // 10, 100 and 1000 are the ones the tests look up.
        cr.insert(UriTarget.UNITS.getUri(), values("_id", 1, "Code", "PZ", "UnitTypeId", 1, "IsInteger", 1, "Factor", "1",
                "IsFactorValid", 1, "IsUnitaryFactor", 1, "IsProcessingDefaultUnit", 1));
        cr.insert(UriTarget.ARTICLES.getUri(), values("_id", 10, "ArticleCode", "ART-10", "IsProduction", 0, "UnitId", 1));
        cr.insert(UriTarget.ACCOUNTING_DOCUMENT_TYPES.getUri(), values("_id", 1, "Name", "DDT", "IsIssued", 0, "IsActive", 1,
                "VisualOrder", 1, "AccountingDocumentTypologyId", 1, "IsObsolete", 0));
        cr.insert(UriTarget.ACCOUNTING_DOCUMENTS.getUri(), values("_id", 100, "AccountingDocumentTypeId", 1, "EmissionNumber", "DDT-1",
                "EmissionDateString", LocalDate.now().toString(), "LocalTypology", 1));
        cr.insert(UriTarget.ACCOUNTING_DOCUMENT_ROWS.getUri(), values("_id", 1000, "AccountingDocumentId", 100, "ArticleId", 10,
                "Quantity", 50000, "UnitId", 1, "DisplayQuantity", 50000, "DisplayUnitId", 1, "VisualOrder", 1));
    }

    @After
    public void tearDown() {
        // Sends the provider's CLOSE_DB command after every test, so the database opened through
        // cr is released before the next test seeds again.
        DbUtils.callProviderAction(cr, DbCommand.CLOSE_DB);
    }

    /**
     * Builds ContentValues from alternating key and value arguments. An Integer is put as an
     * integer, and any other value is cast to String. So a Long, say, throws ClassCastException,
     * and an odd argument count throws ArrayIndexOutOfBoundsException on the missing value.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Integer) v.put((String) pairs[i], (Integer) value);
            else v.put((String) pairs[i], (String) value);
        }
        return v;
    }

    /**
     * Builds the record model for document 100, article 10 and unit 1 with a null sync key. Its
     * document part is then filled by ArticleCheckLoader called with the same five arguments. The
     * edit case further down passes an existing record's key instead of null.
     */
    private DocumentTotals openRecord() {
        DocumentTotals totals = new DocumentTotals(100, 10, 1, false, null);
        totals.document = new ArticleCheckLoader(100, 10, 1, false, null).load();
        return totals;
    }

    private DocumentCheckStatus documentStatus() {
        // The loader returns a map keyed by document id, so get(100) picks the seeded document's
        // rows.
        ArrayList<ItemBatch> rows = AccountingDocumentLoader.loadAccountingDocumentRows(cr, Collections.singletonList(100)).get(100);
        // The status takes the rows plus whether a completed check exists. findCheck is called
        // twice, once for the null test and once to read completed, and the && keeps the second
        // call from running when the first returns null.
        return DocumentCheckStatus.get(rows, AccountingDocumentSync.findCheck(cr, 100) != null && AccountingDocumentSync.findCheck(cr, 100).completed);
    }

    @Test
    public void aCheckRecordIsSavedAndTheDocumentStatusFollows() {
        // No record is saved yet, so the seeded document starts as not checked.
        assertEquals(DocumentCheckStatus.NOT_CHECKED, documentStatus());
        DocumentTotals totals = openRecord();
        // The seeded Quantity of 50000 loads as a total of 5, which shows that stored quantities
        // carry a factor of 10000.
        assertEquals(0, new BigDecimal("5").compareTo(totals.document.totalQuantity));
        assertEquals(RecordRowType.DOCUMENT_ROW, totals.document.rows.get(totals.document.rows.size() - 1).type);

        // Entering 3 of the 5 saves one record whose display and base quantities are both 3 ×
        // 10000 = 30000, with SyncState 1.
        totals.adjustment.amount = new MoneyAmount("3", true);
        assertEquals(SaveResult.SAVED, AccountingDocumentSync.saveCheckRecord(totals, 0));
        try (Cursor c = cr.query(UriTarget.RAW_QUERY.getUri(), null,
                "SELECT DisplayQuantity, Quantity, SyncState FROM tAccountingDocumentCheckRecords WHERE AccountingDocumentId = 100", null, null)) {
            assertNotNull(c);
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(30000, c.getLong(0));
            assertEquals(30000, c.getLong(1));
            assertEquals(1, c.getInt(2));
        }
        // With 3 of the 5 recorded, the status moves from not checked to check in progress.
        assertEquals(DocumentCheckStatus.CHECK_IN_PROGRESS, documentStatus());

        // the rest, rejected: a rejection without its causal is refused by the dialog
        DocumentTotals second = openRecord();
        assertEquals(0, new BigDecimal("3").compareTo(second.document.declaredQuantity));
        second.adjustment.amount = new MoneyAmount("2", true);
        // An enabled adjustment of 2 with no causal makes hasErrors true, while getRemainingAmount
        // still reports 2 (5 total − 3 recorded).
        second.adjustment.enabled = true;
        assertEquals(true, second.hasErrors());
        assertEquals(0, new BigDecimal("2").compareTo(second.getRemainingAmount()));
        // saveCheckRecord is called directly and returns SAVED even though hasErrors is true, so
        // the refusal is left to the dialog and this method does not apply it.
        assertEquals(SaveResult.SAVED, AccountingDocumentSync.saveCheckRecord(second, 0));
        // With 3 + 2 = 5 of the 5 recorded, the status becomes checked.
        assertEquals(DocumentCheckStatus.CHECKED, documentStatus());

        // a record deleted (from the history or the dialog) is marked deleted for the sync
        String syncKey;
        // The second record is found by its scaled DisplayQuantity, 2 × 10000 = 20000, so its sync
        // key can be read and the record reopened.
        try (Cursor c = cr.query(UriTarget.RAW_QUERY.getUri(), null,
                "SELECT SyncKey FROM tAccountingDocumentCheckRecords WHERE DisplayQuantity = 20000", null, null)) {
            c.moveToFirst();
            syncKey = c.getString(0);
        }
        // Passing the sync key loads that existing record, so the delete acts on it and does not
        // create a new one.
        DocumentTotals edited = new DocumentTotals(100, 10, 1, false, syncKey);
        edited.document = new ArticleCheckLoader(100, 10, 1, false, syncKey).load();
        assertEquals(SaveResult.SAVED, AccountingDocumentSync.deleteDocumentCheck(edited, 0));
        // Taking away the 2 leaves 3 of 5 recorded, so the status falls back to check in progress.
        assertEquals(DocumentCheckStatus.CHECK_IN_PROGRESS, documentStatus());
    }

    /** Waits for the screen's AsyncTasks (background threads) and runs the main looper. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times. Each round advances the paused main looper by 20 ms and then
        // sleeps 25 ms so background threads can finish, about five seconds in all. The final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // A row's view exists only after the adapter has its data and a layout has run, so this
        // waits until the layout manager holds a view at that position.
        await(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The record dialog of the document's last row, tapped, its load done. */
    private static ShipmentsCheckRecordDialogFragment openLastRecord(ShipmentsCheckActivity activity, ShipmentsCheckDocumentFragment document) throws InterruptedException {
        await(() -> document.adapter.getItemCount() > 0);
        // Tapping the last row of the document list opens the record dialog, which is then found
        // by its tag.
        row(document.recyclerView, document.adapter.getItemCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShipmentsCheckRecordDialogFragment dialog = (ShipmentsCheckRecordDialogFragment) activity.getFragmentManager().findFragmentByTag("ShipmentsCheckRecordDialogFragment");
        // The dialog loads its record in the background, and FINALIZED marks that load as done.
        await(() -> dialog.executionState == LoadState.FINALIZED);
        return dialog;
    }

    /** The document's records history, opened from its button, with the one saved record. */
    private static ShipmentsCheckHistoryFragment openHistory(ShipmentsCheckActivity activity, ShipmentsCheckDocumentFragment document) throws InterruptedException {
        document.recordsHistoryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShipmentsCheckHistoryFragment history = (ShipmentsCheckHistoryFragment) activity.getFragmentManager().findFragmentByTag("ShipmentsCheckRecordsHistoryFragment");
        // Exactly one history entry is expected, the record that each caller has just saved.
        await(() -> history.adapter.getItemCount() == 1);
        return history;
    }

    /** The shipment check screen of user 1, on the seed's one delivery note tapped in its list. */
    private ShipmentsCheckActivity openDeliveryNote() throws InterruptedException {
        // User 1 must exist before the screen starts with userId 1.
        cr.insert(UriTarget.USERS.getUri(), values("_id", 1, "FirstName", "Mario", "LastName", "Rossi", "IsDisabled", 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShipmentsCheckActivity.class)
                .putExtra("userId", 1).putExtra("loginExpiration", 300);
        ShipmentsCheckActivity activity = Robolectric.buildActivity(ShipmentsCheckActivity.class, intent).setup().get();
        ShipmentsCheckListFragment list = (ShipmentsCheckListFragment) activity.getFragmentManager().findFragmentByTag("ShipmentsCheckListFragment");
        // The list is ready when its store holds the single seeded delivery note. That note's row
        // is then tapped, which opens the document fragment.
        await(() -> list.settingsStore.items.size() == 1);
        row(list.recyclerView, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen: list → the delivery note → its article → a check record → the records history. */
    @Test
    public void theOperatorChecksAnArticleOfADeliveryNote() throws Exception {
        ShipmentsCheckActivity activity = openDeliveryNote();

        ShipmentsCheckDocumentFragment document = (ShipmentsCheckDocumentFragment) activity.getFragmentManager().findFragmentByTag("ShipmentsCheckDocumentFragment");
        // The opened fragment is for seeded document 100.
        assertEquals(100, document.documentId);
        ShipmentsCheckRecordDialogFragment dialog = openLastRecord(activity, document);
        View input = null;
        // Scans the dialog's rows for the first one that has a quantity field, since the loop
        // shows that a row may have none.
        for (int i = 0; input == null && i < dialog.adapter.getItemCount(); i++) input = row(dialog.recyclerView, i).findViewById(R.id.quantityET);
        ((EditText) input).setText("3");
        assertTrue(dialog.positiveButton.isEnabled());
        dialog.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed 3 must be stored scaled, as 30000, for document 100, article 10 and the
        // logged-in user 1.
        assertEquals("30000", one("SELECT DisplayQuantity FROM tAccountingDocumentCheckRecords WHERE AccountingDocumentId = 100 AND ArticleId = 10 AND UserId = 1"));

        openHistory(activity, document);
    }

    /** The check completed from the document's lock button is written in the db-version range the next sync sends. */
    @Test
    public void aCompletedCheckGoesToTheNextSync() throws Exception {
        ShipmentsCheckActivity activity = openDeliveryNote();
        ShipmentsCheckDocumentFragment document = (ShipmentsCheckDocumentFragment) activity.getFragmentManager().findFragmentByTag("ShipmentsCheckDocumentFragment");
        // The lock button is pressed only once the document fragment reports itself editable.
        await(() -> document.editable);

        document.completionButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The check row must be completed by user 1 and carry a DbVersion between 1 and the
        // database's current version.
        assertEquals("1", one("SELECT COUNT(*) FROM tAccountingDocumentChecks WHERE AccountingDocumentId = 100 AND IsCompleted = 1"
                + " AND CompletionUserId = 1 AND DbVersion BETWEEN 1 AND " + unnamed.DatabaseHelper.getActualDbVersion()));
    }

    /** A check record saved as rejected is edited from the records history; its dialog opens with the rejection ticked. */
    @Test
    public void aRejectedRecordIsEditedFromTheHistory() throws Exception {
        // A visible rejection causal valid for articles is seeded, so the saved record can carry a
        // RejectedCausalId.
        cr.insert(UriTarget.REJECTED_CAUSALS.getUri(), values("_id", 1, "IsHidden", 0, "IsForArticleStage", 0, "IsForArticle", 1));
        ShipmentsCheckActivity activity = openDeliveryNote();
        ShipmentsCheckDocumentFragment document = (ShipmentsCheckDocumentFragment) activity.getFragmentManager().findFragmentByTag("ShipmentsCheckDocumentFragment");
        ShipmentsCheckRecordDialogFragment dialog = openLastRecord(activity, document);
        View input = null;
        // Unlike the first test, this keeps the whole row view, because the rejected checkbox is
        // taken from the same row as the quantity field.
        for (int i = 0; input == null && i < dialog.adapter.getItemCount(); i++) if (row(dialog.recyclerView, i).findViewById(R.id.quantityET) != null) input = row(dialog.recyclerView, i);
        ((EditText) input.findViewById(R.id.quantityET)).setText("3");
        input.findViewById(R.id.rejectedCB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", one("SELECT COUNT(*) FROM tAccountingDocumentCheckRecords WHERE AccountingDocumentId = 100 AND ArticleId = 10 AND RejectedCausalId IS NOT NULL"));

        ShipmentsCheckHistoryFragment history = openHistory(activity, document);
        // The history row's edit icon reopens the record dialog under the same tag, this time
        // loading the saved record.
        row(history.recordsList, 0).findViewById(R.id.editIV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShipmentsCheckRecordDialogFragment edit = (ShipmentsCheckRecordDialogFragment) activity.getFragmentManager().findFragmentByTag("ShipmentsCheckRecordDialogFragment");
        await(() -> edit.executionState == LoadState.FINALIZED);
        View rejected = null;
        for (int i = 0; rejected == null && i < edit.adapter.getItemCount(); i++) rejected = row(edit.recyclerView, i).findViewById(R.id.rejectedCB);
        assertTrue(((android.widget.CheckBox) rejected).isChecked());
    }

    /**
     * Runs raw SQL through the provider and returns the first column of the first row as text, or
     * null when there is no row. Numbers therefore come back as strings such as "30000".
     */
    private String one(String sql) {
        try (Cursor c = cr.query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
