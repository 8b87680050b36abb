/*
 * A Runnable that passes the given fragment's quantityEditText to UiUtils.showKeyboard each time
 * it is run.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;

public final class DeferredCallback implements Runnable
{
    public final StoreMovementsFragment target;
    public DeferredCallback(StoreMovementsFragment target)
    {
        this.target = target;
    }
    @Override
    public final void run()
    {
        UiUtils.showKeyboard(target.quantityEditText);
    }
}
