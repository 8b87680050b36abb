/*
 * Mutable single-slot holder for an ItemData reference, null until assigned.
 */
package unnamed;

public final class ItemHolder2 {
    public ItemData item;
}
