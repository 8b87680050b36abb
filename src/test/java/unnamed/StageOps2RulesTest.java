/*
 * Exercises MoneyAmount parsing of typed quantities, the DocumentTotals arithmetic of a record
 * dialog over one document, and DocumentCheckStatus, which derives a document's status and its
 * not-in-document badge from a list of ItemBatch. The record and batch helpers build minimal
 * fixtures from decimal strings, so each case states only the quantities it depends on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the typed quantities and of the shipment check (record dialog, document status). */
@RunWith(RobolectricTestRunner.class)
public class StageOps2RulesTest {
    @Test
    public void typedQuantitiesAreCheckedAgainstTheUnit() {
        // An empty entry is valid but carries no value, so a blank field passes the check without
        // counting as a quantity.
        assertTrue(new MoneyAmount("", true).isValid());
        assertFalse(new MoneyAmount("", true).hasValue());
        // The boolean argument demands an integer, so "1.5" fails only for that reason, while the
        // same text would pass without it.
        assertEquals(MoneyAmount.Error.NOT_INTEGER, new MoneyAmount("1.5", true).errorCode);
        assertEquals(MoneyAmount.Error.NOT_A_NUMBER, new MoneyAmount("abc", false).errorCode);
        assertEquals(MoneyAmount.Error.NEGATIVE, new MoneyAmount("-1", false).errorCode);
        assertEquals(MoneyAmount.Error.TOO_MANY_DECIMALS, new MoneyAmount("1.12345", false).errorCode);
        // A comma is read as the decimal separator: "1,25" becomes 1.25.
        assertEquals(0, new BigDecimal("1.25").compareTo(new MoneyAmount("1,25", false).value));
        // Trailing zeros do not break the integer rule: "2.000" counts as an integer and is
        // positive.
        assertTrue(new MoneyAmount("2.000", true).isPositive());
    }

    /**
     * A null recordSyncKey marks the record as new, and a non-null one as an existing record. Each
     * row quantity becomes a DOCUMENT_ROW CheckRow carrying a PriceEntry.
     */
    private static DocumentTotals record(String recordSyncKey, String declared, String document, String... rowQuantities) {
        DocumentTotals totals = new DocumentTotals(1, 2, 3, false, recordSyncKey);
        totals.document.declaredQuantity = new BigDecimal(declared);
        totals.document.totalQuantity = new BigDecimal(document);
        for (String q : rowQuantities) {
            CheckRow row = new CheckRow(RecordRowType.DOCUMENT_ROW);
            row.entry = new PriceEntry();
            row.entry.quantity = new BigDecimal(q);
            totals.document.rows.add(row);
        }
        return totals;
    }

    @Test
    public void anEditedRecordReplacesItsOldQuantityAndIsAllocatedInRowOrder() {
        // Declared is 10, the document holds 12, and the rows hold 3, 4 and 20; the check quantity
        // 4 is this record's previous amount.
        DocumentTotals totals = record("key", "10", "12", "3", "4", "20");
        totals.document.check = new CheckRecordData();
        totals.document.check.quantity = new BigDecimal("4");
        totals.adjustment.amount = new MoneyAmount("5", false);
        // declared 10 with this record's 4 replaced by 5
        assertEquals(0, new BigDecimal("11").compareTo(totals.getTotalAmount()));
        assertEquals(0, new BigDecimal("6").compareTo(totals.getRemainingAmount()));
        // The total of 11 is spread over the rows in order, each capped at its own quantity: 3,
        // then 4, then the last 4 goes to the third row.
        totals.allocateRejectedAmounts();
        assertEquals(Arrays.asList(new BigDecimal("3"), new BigDecimal("4"), new BigDecimal("4")),
                Arrays.asList(totals.getDocumentRows().get(0).total, totals.getDocumentRows().get(1).total, totals.getDocumentRows().get(2).total));
        // Changing the amount from 4 to 5 counts as a change, and the non-null key keeps the
        // record from being new.
        assertTrue(totals.hasChanges());
        assertFalse(totals.hasNewRecords());
    }

    @Test
    public void aRejectionNeedsItsCausalAndANegativeQuantityIsAnError() {
        DocumentTotals totals = record(null, "0", "5");
        totals.adjustment.amount = new MoneyAmount("2", false);
        // A null key with a typed amount counts as a new record.
        assertTrue(totals.hasNewRecords());
        assertFalse(totals.hasErrors());
        // Enabling the adjustment without a reasonCode is an error, and any reason code (7 here)
        // clears it.
        totals.adjustment.enabled = true;
        assertTrue(totals.hasErrors());
        totals.adjustment.reasonCode = 7;
        assertFalse(totals.hasErrors());
        assertEquals(0, new BigDecimal("2").compareTo(totals.getNetAmount()));
        // A negative amount is an error even with a reason set.
        totals.adjustment.amount = new MoneyAmount("-2", false);
        assertTrue(totals.hasErrors());
    }

    /**
     * enforceLimit stands for an article on the document; a null quantity models an article the
     * document does not list.
     */
    private static ItemBatch batch(boolean onDocument, String documentQuantity, String declared, String rejected) {
        ItemBatch batch = new ItemBatch();
        batch.enforceLimit = onDocument;
        ItemEntry entry = new ItemEntry();
        entry.quantity = documentQuantity == null ? null : new BigDecimal(documentQuantity);
        entry.declaredQuantity = new BigDecimal(declared);
        entry.rejectedQuantity = new BigDecimal(rejected);
        batch.entries.add(entry);
        return batch;
    }

    @Test
    public void theDocumentStatusFollowsItsArticles() {
        // Nothing declared gives NOT_CHECKED, and 2 of 5 gives CHECK_IN_PROGRESS, or
        // CHECK_INCOMPLETE when the flag is true. All 5 with 1 rejected gives
        // CHECKED_WITH_REJECTED.
        assertEquals(DocumentCheckStatus.NOT_CHECKED, DocumentCheckStatus.get(Arrays.asList(batch(true, "5", "0", "0")), false));
        assertEquals(DocumentCheckStatus.CHECK_IN_PROGRESS, DocumentCheckStatus.get(Arrays.asList(batch(true, "5", "2", "0")), false));
        assertEquals(DocumentCheckStatus.CHECK_INCOMPLETE, DocumentCheckStatus.get(Arrays.asList(batch(true, "5", "2", "0")), true));
        assertEquals(DocumentCheckStatus.CHECKED_WITH_REJECTED, DocumentCheckStatus.get(Arrays.asList(batch(true, "5", "5", "1")), false));
        ItemBatch invalid = batch(true, "5", "5", "0");
        invalid.hasUnitMismatchRows = true;
        // A single batch with unit-mismatch rows makes the whole list INVALID_ROWS, even though
        // the other batch is complete.
        assertEquals(DocumentCheckStatus.INVALID_ROWS, DocumentCheckStatus.get(Arrays.asList(batch(true, "5", "5", "0"), invalid), false));
        // quantities beyond the document, or articles not on it, raise the badge
        assertFalse(DocumentCheckStatus.hasNotInDocumentQuantities(Arrays.asList(batch(true, "5", "5", "0"))));
        // Declaring 6 against a document quantity of 5 raises the badge, and so does declaring 1
        // on an article with no document quantity and no limit.
        assertTrue(DocumentCheckStatus.hasNotInDocumentQuantities(Arrays.asList(batch(true, "5", "6", "0"))));
        assertTrue(DocumentCheckStatus.hasNotInDocumentQuantities(Arrays.asList(batch(false, null, "1", "0"))));
        // An unknown result code answers null rather than throwing.
        assertNull(ItemResult.get(99));
    }
}
