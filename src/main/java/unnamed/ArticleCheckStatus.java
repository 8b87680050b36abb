/*
 * Pairs each check status with the icon drawn for it and the color resource that tints that icon;
 * several statuses share one icon and differ only by their color, so a row and the legend tell
 * them apart by tint.
 */
package unnamed;

import it.mimedex.iriday.mes.R;

/** Check status of an article of a checked document (icon and tint of its row and of the legend). */
public enum ArticleCheckStatus {
    NOT_CHECKED(R.drawable.ic_dettagli_status_waiting, R.color.shipments_check_status_not_checked),
    CHECK_IN_PROGRESS(R.drawable.ic_dettagli_status_in_progress, R.color.shipments_check_status_in_progress),
    /**
     * Same icon as CHECK_IN_PROGRESS; only the tint tells that rejected quantities are part of the
     * check.
     */
    CHECK_IN_PROGRESS_WITH_REJECTED(R.drawable.ic_dettagli_status_in_progress, R.color.shipments_check_status_in_progress_rejected),
    CHECKED(R.drawable.ic_dettagli_status_completed, R.color.shipments_check_status_checked),
    CHECKED_WITH_REJECTED(R.drawable.ic_dettagli_status_completed, R.color.shipments_check_status_checked_rejected),
    CHECK_INCOMPLETE(R.drawable.ic_dettagli_status_paused, R.color.shipments_check_status_incomplete),
    INVALID_ROWS(R.drawable.ic_dettagli_status_closed, R.color.shipments_check_status_invalid_rows),
    NOT_IN_DOCUMENT(R.drawable.ic_dettagli_status_blocked, R.color.shipments_check_status_not_in_document);

    public final int iconResId;
    public final int colorResId;
    /** no background behind the icon */
    public final int backgroundResId = 0;

    /**
     * Both values are resource ids, resolved against the app's resources where a row or legend is
     * drawn.
     */
    ArticleCheckStatus(int iconResId, int colorResId) {
        this.iconResId = iconResId;
        this.colorResId = colorResId;
    }
}
