/*
 * Marker interface extending Closeable with no members of its own.
 */
package unnamed;

import java.io.Closeable;

public interface TrackedCloseable extends Closeable {}
