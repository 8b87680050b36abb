/*
 * Plain mutable pair of a text label and an integer index.
 */
package unnamed;

public final class ItemInfo {
    public String label;
    public int index;
}
