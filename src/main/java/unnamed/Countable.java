/*
 * An Element that also reports a size.
 */
package unnamed;

public interface Countable extends Element {
	int size();
}
