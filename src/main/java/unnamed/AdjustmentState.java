package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the user enters in the record dialog: the quantity, whether it is rejected and with which
 * causal, the note, the document rows moved (savedRowOrder not null once moved) and the rows whose
 * note is expanded.
 */
public final class AdjustmentState {
    public MoneyAmount amount = new MoneyAmount("", false);
    public boolean enabled;
    public Integer reasonCode;
    public String noteText;
    public ArrayList<Integer> savedRowOrder;
    public final HashSet<Integer> expandedRowIds = new HashSet<>();
    /** set once the saved record was copied in, so a reload keeps what the user entered */
    public boolean initialized;
}
