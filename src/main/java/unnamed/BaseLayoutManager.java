/*
 * Abstract base whose constructor passes zeros and nulls for every ReferenceBase constructor
 * argument.
 */
package unnamed;

public abstract class BaseLayoutManager extends ReferenceBase implements ReferenceMarker {
    protected BaseLayoutManager() {
        super(0, null, null, null, null, 0, 0);
    }
}
