package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Entries of the quality control dialog. quantity holds the typed text (label), its error (value,
 * null when the text is usable) and the quantity in database units (timestamp, null when empty).
 */
public final class QualityControlState {
    public ArrayList<RecordRow> rows = new ArrayList<>();
    /** By group id. */
    public SparseArray<ControlState> groupStates = new SparseArray<>();
    /** By control id. */
    public SparseArray<ControlState> controlStates = new SparseArray<>();
    public LabeledValue quantity = new LabeledValue();
    public String recordNote;
    public String recordNote2;
}
