/*
 * Base node that always passes the fixed default value zero to NodeBase's constructor.
 */
package unnamed;

public abstract class AbstractDefaultNode extends NodeBase implements NodeCallback {
    public static final int DEFAULT_VALUE = 0;

    protected AbstractDefaultNode() {
        super(DEFAULT_VALUE);
    }
}
