package unnamed;

import android.text.TextUtils;

import it.mimedex.iriday.CursorRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class DocumentTotals {
   public DocumentState document = new DocumentState();
   public AdjustmentState adjustment = new AdjustmentState();
   public final int documentId;
   public final int statusCode;
   public final int quantityScale;
   public final boolean readOnly;
   public final String note;

   public DocumentTotals(int documentId, int statusCode, int quantityScale, boolean readOnly, String note) {
      this.documentId = documentId;
      this.statusCode = statusCode;
      this.quantityScale = quantityScale;
      this.readOnly = readOnly;
      this.note = note;
   }

   /**
    * Spreads total minus net, floored at zero, over document rows in list order; each row takes at
    * most its quantity. A remainder of 5 over quantities 3 and 4 gives 3 and 2. Read-only
    * documents are left untouched.
    */
   public final void allocateRejectedAmounts() {
      if(!this.readOnly) {
         BigDecimal remaining = this.getTotalAmount().subtract(this.getNetAmount());
         BigDecimal zero = BigDecimal.ZERO;
         if(remaining.compareTo(zero) < 0) {
            remaining = zero;
         }

         Iterator iterator = this.document.entries.iterator();

         while(iterator.hasNext()) {
            DocumentEntry entry = (DocumentEntry)iterator.next();
            if(entry.type == ArticleRowType.DOCUMENT_ROW) {
               PriceEntry row = entry.row;
               // The max keeps a negative row quantity from producing a negative allocation.
               BigDecimal allocated = remaining.min(row.quantity).max(BigDecimal.ZERO);
               row.allocatedQuantity = allocated;
               remaining = remaining.subtract(allocated);
            }
         }
      }

   }

   public final ArrayList getDocumentRows() {
      ArrayList rows = new ArrayList();
      Iterator iterator = this.document.entries.iterator();

      while(iterator.hasNext()) {
         DocumentEntry entry = (DocumentEntry)iterator.next();
         if(entry.type == ArticleRowType.DOCUMENT_ROW) {
            rows.add(entry.row);
         }
      }

      return rows;
   }

   public final int countDocumentRows() {
      int count = 0;
      Iterator iterator = this.document.entries.iterator();

      while(iterator.hasNext()) {
         if(((DocumentEntry)iterator.next()).type == ArticleRowType.DOCUMENT_ROW) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns -1 when no entry is a document row.
    */
   public final int indexOfFirstDocumentRow() {
      for(int index = 0; index < this.document.entries.size(); ++index) {
         if(((DocumentEntry)this.document.entries.get(index)).type == ArticleRowType.DOCUMENT_ROW) {
            return index;
         }
      }

      return -1;
   }

   /**
    * Without a positive adjustment the stored total is used. Otherwise any pending amount is
    * replaced by the current one: total 100, pending 10 and adjustment 15 give 105.
    */
   public final BigDecimal getTotalAmount() {
      boolean positive = this.hasPositiveBalance();
      DocumentState document = this.document;
      if(!positive) {
         return document.totalAmount;
      }

      ValueTriple pending = document.pendingAdjustment;
      BigDecimal total = document.totalAmount;
      return (pending != null ? total.subtract((BigDecimal)pending.first) : total).add(((MoneyAmount)this.adjustment.amount).value);
   }

   public final BigDecimal getNetAmount() {
      boolean positive = this.hasPositiveBalance();
      DocumentState document = this.document;
      if(!positive) {
         return document.netAmount;
      }

      ValueTriple pending = document.pendingAdjustment;
      BigDecimal net;
      // The pending amount is subtracted from net only when it carries a reason code, and the
      // adjustment is added only when enabled.
      if(pending != null && (Integer)pending.second != null) {
         net = document.netAmount.subtract((BigDecimal)pending.first);
      } else {
         net = document.netAmount;
      }

      AdjustmentState adjustment = this.adjustment;
      return adjustment.enabled ? net.add(((MoneyAmount)adjustment.amount).value) : net;
   }

   public final int indexOfRowType(ArticleRowType rowType) {
      for(int index = 0; index < this.document.entries.size(); ++index) {
         if(((DocumentEntry)this.document.entries.get(index)).type == rowType) {
            return index;
         }
      }

      return -1;
   }

   public final BigDecimal getRemainingAmount() {
      DocumentState document = this.document;
      ValueTriple pending = document.pendingAdjustment;
      BigDecimal total = document.totalAmount;
      // Target minus total, with any pending amount taken out, floored at zero: target 120, total
      // 100 and pending 10 give 30.
      BigDecimal remaining = document.targetAmount.subtract(pending != null ? total.subtract((BigDecimal)pending.first) : total);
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
      // Only editable documents with a saved order count; current row ids, in list order, are
      // compared with document.rowOrder.
      if(!this.readOnly && (ArrayList)this.adjustment.savedRowOrder != null) {
         ArrayList rowIds = new ArrayList();
         Iterator iterator = this.getDocumentRows().iterator();

         while(iterator.hasNext()) {
            rowIds.add(Integer.valueOf(((PriceEntry)iterator.next()).id));
         }

         return !rowIds.equals(this.document.rowOrder);
      }

      return false;
   }

   public final boolean hasNote() {
      return this.note != null;
   }

   public final boolean isAmountNotPositive() {
      // True for an invalid or negative amount; zero and a valid empty amount give false.
      return !((MoneyAmount)this.adjustment.amount).isValid() || ((MoneyAmount)this.adjustment.amount).hasValue() && ((MoneyAmount)this.adjustment.amount).value.compareTo(BigDecimal.ZERO) < 0;
   }

   public final boolean hasPositiveBalance() {
      return ((MoneyAmount)this.adjustment.amount).hasValue() && ((MoneyAmount)this.adjustment.amount).value.compareTo(BigDecimal.ZERO) > 0;
   }

   /**
    * Only a positive balance can be pending. Without a note it always counts as changed; with a
    * note but nothing pending it does not.
    */
   public final boolean hasPendingChange() {
      if(this.hasPositiveBalance()) {
         boolean changed;
         if(this.hasNote()) {
            ValueTriple pending = this.document.pendingAdjustment;
            if(pending == null) {
               changed = false;
            } else if(this.hasPositiveBalance() && ((MoneyAmount)this.adjustment.amount).value.compareTo((BigDecimal)pending.first) == 0) {
               AdjustmentState adjustment = this.adjustment;
               if(Objects.equals(adjustment.enabled ? (Integer)adjustment.reasonCode : null, (Integer)pending.second)) {
                  String adjustmentNote = (String)this.adjustment.note;
                  String trimmedNote = StringUtils.c(adjustmentNote) ? null : adjustmentNote.trim();
                  String pendingNote = (String)pending.third;
                  changed = !TextUtils.equals(trimmedNote, !StringUtils.c(pendingNote) ? pendingNote.trim() : null);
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
}
