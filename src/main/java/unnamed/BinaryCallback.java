/*
 * Abstract handler for a cell message and its raw bytes, linked to an optional parent handler,
 * with a shared empty byte span constant.
 */
package unnamed;

public abstract class BinaryCallback {
    public static final ByteSpan EMPTY = new ByteSpan(null, 0, 0);
    public final BinaryCallback parent;

    public BinaryCallback(BinaryCallback parent) {
        this.parent = parent;
    }

    public abstract void handle(CellMessage msg, byte[] cellData);
}
