package unnamed;

import it.mimedex.iriday.UserSession;

import java.math.BigDecimal;

/**
 * State of a store transfer: start and end stores, touch helper, drop target and the thumb values
 * kept in the settings.
 */
public final class
StoreController {

    // Static components
    public final UserSession host;
    public final TransferType mode;
    public final WorkRequestBuilder settings;

    public BigDecimal currentValue;
    public StockItem2 touchHelper;
    public Store startPoint;
    public Store endPoint;
    public boolean enabled = true;
    public boolean pendingUpdate;
    public boolean autoUpdate = true;
    public DataRecord dropTarget;
    public StoreRangePicker buffer;
    public boolean touchEnabled;

    public StoreController(UserSession host, TransferType mode, WorkRequestBuilder settings) {
        this.host = host;
        this.mode = mode;
        this.settings = settings;

        buffer = new StoreRangePicker(7);
        // Read once here. Later changes to the setting are not seen.
        touchEnabled = AppSettings.isTouchEnabled();
    }

    /**
     * In MOVING mode the start uses second and the end uses third. Every other mode shares first,
     * whatever start is. A non-Integer value there throws ClassCastException.
     */
    public Integer
    getThumbValue(boolean start) {
        return mode == TransferType.MOVING
                ? (start ? (Integer) settings.second : (Integer) settings.third)
                : (Integer) settings.first;
    }

    /**
     * Whether a touch helper is set.
     */
    public boolean hasTouchHelper() {
        return touchHelper != null;
    }

    /**
     * Whether an end point is set.
     */
    public boolean hasEndPoint() {
        return endPoint != null;
    }

    /**
     * Whether the host allows editing and the touch helper, if any, is enabled.
     */
    public boolean
    isTouchEnabled() {
        return host.settings.editingEnabled
                && (touchHelper == null || touchHelper.location.isEnabled());
    }

    public boolean hasDropTarget() {
        return dropTarget != null;
    }

    public boolean
    isSingleValueRange() {
        // True only in MOVING mode, with both stores set and sharing the same id.
        return mode == TransferType.MOVING && hasStartPoint() && hasEndPoint() && startPoint.id == endPoint.id;
    }

    public boolean
    shouldUseTouchHelper() {
        // Uses the helper only when touch is on and a helper exists, and either its location is
        // disabled or a drop target is set.
        return touchEnabled && hasTouchHelper() && (!touchHelper.location.isEnabled() || hasDropTarget());
    }

    public boolean
    hasStartPoint() {
        return startPoint != null;
    }

    public void
    setThumbValue(boolean start, Integer thumb) {
        if (mode == TransferType.MOVING) {
            if (start) {
                settings.second = thumb;
            } else {
                settings.third = thumb;
            }
        } else {
            settings.first = thumb;
        }
    }

}
