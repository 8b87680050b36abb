/*
 * A marker interface that adds no members to Listener.
 */
package unnamed;

public interface TypedListener extends Listener {
}
