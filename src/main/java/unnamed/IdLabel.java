/*
 * Plain mutable pair of a text label and an integer index.
 */
package unnamed;

public final class IdLabel {
	public String label;
	public int index;
}
