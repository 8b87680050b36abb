package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

/** The loaded picking list: its rows, its components (by article id) and their stores (by id). */
public final class GroupState {
    public ArrayList<PickingRow> rows;
    public ArrayList<ComponentItem> columns;
    public SparseArray<ComponentItem> rowStates;
    public SparseArray<StoreGroup> columnStates;
    /** number of components */
    public int rowCount;
    /** number of completed components */
    public int columnCount;
    /** one-shot position the list scrolls to (the component just added) */
    public Integer selected;
}
