/*
 * Reuses record instances from a shared RecyclerPool to avoid allocation.
 */
package unnamed;

public final class PooledRecord {
    public static final RecyclerPool POOL = new RecyclerPool(20);
    public int flags;
    public ObjectSlot first;
    public ObjectSlot second;

    public static PooledRecord obtain() {
        // A null from the pool means none is available, so a new record is created; reused records
        // keep their previous field values here.
        PooledRecord pooledRecord = (PooledRecord) POOL.acquire();
        return pooledRecord == null ? new PooledRecord() : pooledRecord;
    }
}
