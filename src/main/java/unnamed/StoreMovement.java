package unnamed;

import java.math.BigDecimal;

import it.mimedex.iriday.Traceability;

/**
 * One row of the store movements history, as StoreMovementsLoadTask reads it from
 * STORE_MOVEMENT_HISTORY and StoreMovementsHistoryAdapter shows it.
 */
public final class StoreMovement {
    public int id;
    /** LOAD (destination only), UNLOAD (source only) or MOVING (both). */
    public TransferType type;
    public StoreLocation source;
    public StoreLocation destination;
    public String articleCode;
    public Traceability traceabilityType;
    /** Lot or serial number code. */
    public String traceabilityCode;
    public String unitCode;
    public BigDecimal quantity;
    public long timestamp;
    public String userName;
    /** SyncState of the row; 3 = deleted on the device. */
    public int syncState;
}
