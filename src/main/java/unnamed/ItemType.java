/*
 * A two-value enum, MACHINE or EQUIPMENT, that marks the kind of an item.
 */
package unnamed;

public enum ItemType {
    MACHINE, EQUIPMENT
}
