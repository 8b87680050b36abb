package unnamed;

import it.mimedex.iriday.mes.R;

/** Check status of a delivery note in the shipment check (icon and tint of its row and of the legend). */
public enum DocumentCheckStatus {
    NOT_CHECKED(R.drawable.ic_dettagli_status_waiting, R.color.shipments_check_status_not_checked),
    CHECK_IN_PROGRESS(R.drawable.ic_dettagli_status_in_progress, R.color.shipments_check_status_in_progress),
    CHECK_IN_PROGRESS_WITH_REJECTED(R.drawable.ic_dettagli_status_in_progress, R.color.shipments_check_status_in_progress_rejected),
    CHECKED(R.drawable.ic_dettagli_status_completed, R.color.shipments_check_status_checked),
    CHECKED_WITH_REJECTED(R.drawable.ic_dettagli_status_completed, R.color.shipments_check_status_checked_rejected),
    CHECK_INCOMPLETE(R.drawable.ic_dettagli_status_paused, R.color.shipments_check_status_incomplete),
    INVALID_ROWS(R.drawable.ic_dettagli_status_closed, R.color.shipments_check_status_invalid_rows);

    public final int iconResId;
    public final int colorResId;
    /** no background behind the icon */
    public final int backgroundResId = 0;

    DocumentCheckStatus(int iconResId, int colorResId) {
        this.iconResId = iconResId;
        this.colorResId = colorResId;
    }

    /**
     * Status of a document from its article batches: invalid rows first, then all checked (with or
     * without rejected), completed but not all checked, nothing checked, in progress.
     */
    public static DocumentCheckStatus get(java.util.List<?> batches, boolean completed) {
        boolean allChecked = true, started = false, rejected = false;
        for (Object o : batches) {
            ItemBatch batch = (ItemBatch) o;
            if (batch.enforceLimit && batch.isFlagged()) return INVALID_ROWS;
            if (batch.enforceLimit && !batch.isFullyChecked()) allChecked = false;
            if (batch.isCheckStarted()) started = true;
            if (batch.hasRejected()) rejected = true;
        }
        if (allChecked && started) return rejected ? CHECKED_WITH_REJECTED : CHECKED;
        if (completed) return CHECK_INCOMPLETE;
        if (!started) return NOT_CHECKED;
        return rejected ? CHECK_IN_PROGRESS_WITH_REJECTED : CHECK_IN_PROGRESS;
    }

    /** True when quantities were checked that the document does not list (badge of the status). */
    public static boolean hasNotInDocumentQuantities(java.util.List<?> batches) {
        for (Object o : batches) {
            ItemBatch batch = (ItemBatch) o;
            if (!batch.enforceLimit ? batch.isCheckStarted() : batch.hasBadge()) return true;
        }
        return false;
    }
}
