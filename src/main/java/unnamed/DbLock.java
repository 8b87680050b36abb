package unnamed;

/**
 * A monitor object guarding one group of database writes (see DbSchema's locks); callers
 * synchronize on it. The constructor's byte is the lock's kind tag and is not used further.
 */
public final class DbLock {
    public DbLock(byte kind) {
    }
}
