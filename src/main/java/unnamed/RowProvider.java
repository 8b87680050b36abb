/*
 * Supplies the row item at a given index, on request.
 */
package unnamed;

public interface RowProvider {
   RowItem getRow(int index);
}
