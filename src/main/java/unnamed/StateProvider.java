/*
 * Source that reports whether it is active and supplies a StateSnapshot.
 */
package unnamed;

public interface StateProvider {
   boolean isActive();

   StateSnapshot getSnapshot();
}
