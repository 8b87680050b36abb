/*
 * Closeable sink for typed values, addressed by integer index except putInt, which takes a string
 * key.
 */
package unnamed;

import java.io.Closeable;

public interface FieldWriter extends Closeable {
    void putLong(int index, long value);

    void putInt(String key, int value);

    void putDouble(int index, double value);

    void putNull(int index);

    void putBytes(int index, byte[] value);
}
