package unnamed;

import android.util.SparseArray;

import it.mimedex.iriday.ComponentsRejectedDialogFragment;

/**
 * The reject-components dialog's state, kept by LavoriState across dialog recreation: the stage,
 * the loaded component rows and the quantities typed per component (by article id) and causal.
 */
public final class RejectedSelection {
    public GroupKey item;
    public ComponentsRejectedDialogFragment dialog;
    public RejectedComponentsList header = new RejectedComponentsList();
    public SparseArray<ComponentRejection> rejections = new SparseArray<>();

    /** Every typed quantity can be read. */
    public boolean isValid() {
        for (int i = 0; i < rejections.size(); i++) {
            if (!rejections.valueAt(i).total.isUsable()) {
                return false;
            }
        }
        return true;
    }
}
