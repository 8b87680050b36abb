package unnamed;

import java.util.ArrayList;

/**
 * Outcome of one autocomplete lookup: its status and, once found, the rows.
 */
public final class ListState {
    public final ScanState state;
    public final ArrayList items;

    public ListState(ScanState state) {
        this.state = state;
        this.items = new ArrayList();
    }

    /**
     * A normal search is POPULATED or EMPTY; a scan code or barcode lookup is FOUND when it
     * finds any row (the first is taken), NOT_FOUND when none.
     */
    public ListState(ArrayList items, ScanMode mode) {
        this.items = items;
        int n = items.size();
        this.state = switch (mode) {
            case NORMAL -> n == 0 ? ScanState.EMPTY : ScanState.POPULATED;
            case SCAN_CODE -> n == 0 ? ScanState.SCAN_CODE_NOT_FOUND : ScanState.SCAN_CODE_FOUND;
            case BARCODE_PATTERN -> n == 0 ? ScanState.BARCODE_PATTERN_NOT_FOUND : ScanState.BARCODE_PATTERN_FOUND;
        };
    }
}
