/*
 * Marker interface adding nothing to BaseCallback; it only narrows the type.
 */
package unnamed;

public interface BackInvokedCallbacks extends BaseCallback{
}
