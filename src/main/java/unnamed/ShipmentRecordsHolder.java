package unnamed;

/** The history fragment's current load result, shared with its adapter and click listeners. */
public final class ShipmentRecordsHolder {
    public ShipmentRecordsState data;
}
