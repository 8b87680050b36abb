package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

import it.mimedex.iriday.CursorRecord;

/**
 * What ArticleCheckLoader reads for one article and display unit of a checked delivery note: the
 * article, the unit and its factor to the article unit (null when it cannot be converted), the
 * quantities declared and rejected so far, the document quantity, the record being edited, the
 * rejection causals and the dialog rows (with the document rows in their allocation order).
 */
public final class DocumentState {
    /** the document is not on the device */
    public boolean isNew;
    /** the document check is completed: nothing can be changed */
    public boolean valid;
    public String articleCode;
    public String articleDescription;
    public CursorRecord unit;
    public BigDecimal factor;
    public BigDecimal declaredQuantity = BigDecimal.ZERO;
    public BigDecimal rejectedQuantity = BigDecimal.ZERO;
    public BigDecimal totalQuantity = BigDecimal.ZERO;
    public CheckRecordData check;
    public final ArrayList<RejectedCausalEntry> rejectedCausals = new ArrayList<>();
    public final ArrayList<CheckRow> rows = new ArrayList<>();
    /** document row ids in their saved order */
    public final ArrayList<Integer> articleIds = new ArrayList<>();
}
