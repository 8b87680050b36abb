/*
 * Single-method callback that maps a ChildrenSelection to any value.
 */
package unnamed;

public interface ValueProvider {
   Object get(ChildrenSelection selection);
}
