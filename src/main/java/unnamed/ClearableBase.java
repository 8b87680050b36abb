/*
 * Keeps an IntObjectMap. When the map is empty, clear() resets its size to zero; when it is not,
 * clear() touches the first value and hands off to ClearGuard.onNonEmpty.
 */
package unnamed;

public class ClearableBase extends ClearableParent {

    public final IntObjectMap items = new IntObjectMap();

    static {
        new ObjectPool(11);
    }

    @Override
    public final void clear() {
        IntObjectMap items = this.items;
        int size = items.size;
        Object[] values = items.values;
        if (size <= 0) {
            for (int i = 0; i < size; i++) {
                values[i] = null;
            }
            items.size = 0;
            return;
        }
        values[0].getClass();
        ClearGuard.onNonEmpty();
    }
}
