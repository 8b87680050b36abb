package unnamed;

import android.text.TextUtils;

import it.mimedex.iriday.CursorRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * The record dialog of a shipment check: which document, article and display unit, whether the
 * article is on the document, the record edited (its sync key, null for a new record), what was
 * loaded (document) and what the user entered (adjustment).
 */
public final class DocumentTotals {
   public DocumentState document = new DocumentState();
   public AdjustmentState adjustment = new AdjustmentState();
   public final int accountingDocumentId;
   public final int articleId;
   public final int displayUnitId;
   /** the article is not on the document, so there are no document rows to allocate */
   public final boolean unexpectedArticle;
   public final String recordSyncKey;

   public DocumentTotals(int accountingDocumentId, int articleId, int displayUnitId, boolean unexpectedArticle, String recordSyncKey) {
      this.accountingDocumentId = accountingDocumentId;
      this.articleId = articleId;
      this.displayUnitId = displayUnitId;
      this.unexpectedArticle = unexpectedArticle;
      this.recordSyncKey = recordSyncKey;
   }

   /**
    * Spreads total minus net, floored at zero, over document rows in list order; each row takes at
    * most its quantity. A remainder of 5 over quantities 3 and 4 gives 3 and 2. Unexpected
    * articles have no document rows and are left untouched.
    */
   public final void allocateRejectedAmounts() {
      if(!this.unexpectedArticle) {
         BigDecimal remaining = this.getTotalAmount().subtract(this.getNetAmount());
         BigDecimal zero = BigDecimal.ZERO;
         if(remaining.compareTo(zero) < 0) {
            remaining = zero;
         }

         Iterator iterator = this.document.rows.iterator();

         while(iterator.hasNext()) {
            CheckRow entry = (CheckRow)iterator.next();
            if(entry.type == RecordRowType.DOCUMENT_ROW) {
               PriceEntry row = entry.entry;
               // The max keeps a negative row quantity from producing a negative allocation.
               BigDecimal allocated = remaining.min(row.quantity).max(BigDecimal.ZERO);
               row.total = allocated;
               remaining = remaining.subtract(allocated);
            }
         }
      }

   }

   public final ArrayList<PriceEntry> getDocumentRows() {
      ArrayList<PriceEntry> rows = new ArrayList<>();
      Iterator iterator = this.document.rows.iterator();

      while(iterator.hasNext()) {
         CheckRow entry = (CheckRow)iterator.next();
         if(entry.type == RecordRowType.DOCUMENT_ROW) {
            rows.add(entry.entry);
         }
      }

      return rows;
   }

   public final int countDocumentRows() {
      int count = 0;
      Iterator iterator = this.document.rows.iterator();

      while(iterator.hasNext()) {
         if(((CheckRow)iterator.next()).type == RecordRowType.DOCUMENT_ROW) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns -1 when no entry is a document row.
    */
   public final int indexOfFirstDocumentRow() {
      for(int index = 0; index < this.document.rows.size(); ++index) {
         if(this.document.rows.get(index).type == RecordRowType.DOCUMENT_ROW) {
            return index;
         }
      }

      return -1;
   }

   /**
    * Without a positive adjustment the declared total is used. Otherwise the edited record's
    * quantity is replaced by the current one: declared 100, record 10 and adjustment 15 give 105.
    */
   public final BigDecimal getTotalAmount() {
      boolean positive = this.hasPositiveBalance();
      DocumentState document = this.document;
      if(!positive) {
         return document.declaredQuantity;
      }

      CheckRecordData pending = document.check;
      BigDecimal total = document.declaredQuantity;
      return (pending != null ? total.subtract(pending.quantity) : total).add(this.adjustment.amount.value);
   }

   public final BigDecimal getNetAmount() {
      boolean positive = this.hasPositiveBalance();
      DocumentState document = this.document;
      if(!positive) {
         return document.rejectedQuantity;
      }

      CheckRecordData pending = document.check;
      BigDecimal net;
      // The edited record's quantity is subtracted from the rejected one only when it carries a
      // causal, and the adjustment is added only when rejected.
      if(pending != null && pending.rejectedCausalId != null) {
         net = document.rejectedQuantity.subtract(pending.quantity);
      } else {
         net = document.rejectedQuantity;
      }

      AdjustmentState adjustment = this.adjustment;
      return adjustment.enabled ? net.add(adjustment.amount.value) : net;
   }

   public final int indexOfRowType(RecordRowType rowType) {
      for(int index = 0; index < this.document.rows.size(); ++index) {
         if(this.document.rows.get(index).type == rowType) {
            return index;
         }
      }

      return -1;
   }

   public final BigDecimal getRemainingAmount() {
      DocumentState document = this.document;
      CheckRecordData pending = document.check;
      BigDecimal total = document.declaredQuantity;
      // Document quantity minus declared, with the edited record taken out, floored at zero:
      // document 120, declared 100 and record 10 give 30.
      BigDecimal remaining = document.totalQuantity.subtract(pending != null ? total.subtract(pending.quantity) : total);
      BigDecimal zero = BigDecimal.ZERO;
      if(remaining.compareTo(zero) > 0) {
         return remaining;
      }

      return zero;
   }

   public final String getNoteSuffix() {
      CursorRecord unit = this.document.unit;
      if(unit != null && !TextUtils.isEmpty(unit.textValue)) {
         return " " + this.document.unit.textValue;
      }

      return "";
   }

   public final boolean hasRowOrderChanged() {
      // Only articles on the document whose rows were moved count; current row ids, in list
      // order, are compared with the loaded order.
      if(!this.unexpectedArticle && this.adjustment.savedRowOrder != null) {
         ArrayList rowIds = new ArrayList();
         Iterator iterator = this.getDocumentRows().iterator();

         while(iterator.hasNext()) {
            rowIds.add(Integer.valueOf(((PriceEntry)iterator.next()).id));
         }

         return !rowIds.equals(this.document.articleIds);
      }

      return false;
   }

   /** An existing record is edited (not a new one). */
   public final boolean hasNote() {
      return this.recordSyncKey != null;
   }

   public final boolean isAmountNotPositive() {
      // True for an invalid or negative amount; zero and a valid empty amount give false.
      return !this.adjustment.amount.isValid() || this.adjustment.amount.hasValue() && this.adjustment.amount.value.compareTo(BigDecimal.ZERO) < 0;
   }

   public final boolean hasPositiveBalance() {
      return this.adjustment.amount.hasValue() && this.adjustment.amount.value.compareTo(BigDecimal.ZERO) > 0;
   }

   /**
    * Only a positive balance can be pending. Without a note it always counts as changed; with a
    * note but nothing pending it does not.
    */
   public final boolean hasPendingChange() {
      if(this.hasPositiveBalance()) {
         boolean changed;
         if(this.hasNote()) {
            CheckRecordData pending = this.document.check;
            if(pending == null) {
               changed = false;
            } else if(this.hasPositiveBalance() && this.adjustment.amount.value.compareTo(pending.quantity) == 0) {
               AdjustmentState adjustment = this.adjustment;
               if(Objects.equals(adjustment.enabled ? adjustment.reasonCode : null, pending.rejectedCausalId)) {
                  String adjustmentNote = this.adjustment.noteText;
                  String trimmedNote = StringUtils.isBlank(adjustmentNote) ? null : adjustmentNote.trim();
                  String pendingNote = pending.notes;
                  changed = !TextUtils.equals(trimmedNote, !StringUtils.isBlank(pendingNote) ? pendingNote.trim() : null);
               } else {
                  changed = true;
               }
            } else {
               changed = true;
            }
         } else {
            changed = true;
         }

         if(changed) {
            return true;
         }
      }

      return false;
   }

   /** The entered quantity is invalid or negative, or a rejection has no causal. */
   public final boolean hasErrors() {
      return this.isAmountNotPositive() || this.adjustment.enabled && this.adjustment.reasonCode == null;
   }

   /** The edited record or the order of the document rows changed. */
   public final boolean hasChanges() {
      return this.hasNote() && this.hasPendingChange() || this.hasRowOrderChanged();
   }

   /** A new record with a quantity is entered. */
   public final boolean hasNewRecords() {
      return !this.hasNote() && this.hasPositiveBalance();
   }
}
