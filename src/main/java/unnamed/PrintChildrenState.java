package unnamed;

import java.util.HashSet;

/**
 * The print children screen's state, kept by PrintActivity's headless fragment: the loaded rows,
 * the ids of the ticked articles, the printer of the print just done and the chosen printer's
 * position in the spinner.
 */
public final class PrintChildrenState {
    public PrintChildrenData data = new PrintChildrenData();
    public final HashSet<Integer> selectedIds = new HashSet<>();
    public Integer printerId;
    public Integer printerPosition;
}
