/*
 * Single-method interface whose implementers return a timestamp as a long.
 */
package unnamed;

public interface TimestampProvider {
    long getTimestamp();
}
