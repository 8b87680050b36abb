/*
 * Mutable holder of a count, start and end ints, and a timestamp.
 */
package unnamed;

public final class TimeSlot {
    public int count;
    public int end, start;
    public long timestamp;
}
