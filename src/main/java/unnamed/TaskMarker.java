/*
 * Adds nothing to BaseCallback and only serves as a distinct type.
 */
package unnamed;

public interface TaskMarker extends BaseCallback {
}
