/*
 * Runnable that, when run, shows the soft keyboard for the quantity field of the
 * StoreMovementsFragment it was built with.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;

public final class ActivityRefreshRunnable implements Runnable {
    public final StoreMovementsFragment owner;

    public ActivityRefreshRunnable(final StoreMovementsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        UiUtils.showKeyboard(owner.quantityField);
    }
}
