/*
 * Mutable pair of a boolean flag and a long timestamp.
 */
package unnamed;

public final class TimestampedFlag {
    public boolean flag;
    public long timestamp;
}
