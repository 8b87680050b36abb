/*
 * Holds one ItemStore, fixed at construction, in the public field delegate.
 */
package unnamed;

public final class DelegateHolder {
    public final ItemStore delegate;

    public DelegateHolder(ItemStore viewPagerImpl) {
        this.delegate = viewPagerImpl;
    }
}
