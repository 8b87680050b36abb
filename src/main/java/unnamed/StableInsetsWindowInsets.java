/*
 * Adapts platform WindowInsets to WindowInsetsBase and caches the stable insets as EdgeInsets. The
 * consume methods leave this object unchanged: each returns a new holder wrapping the consumed
 * copy from the platform.
 */
package unnamed;

import android.view.WindowInsets;

public class StableInsetsWindowInsets extends WindowInsetsBase {
    public EdgeInsets stableInsets = null;

    public StableInsetsWindowInsets(WindowInsetsHolder holder, WindowInsets windowInsets) {
        super(holder, windowInsets);
    }

    @Override
    public WindowInsetsHolder consumeStableInsets() {
        return WindowInsetsHolder.wrap(null, this.platformInsets.consumeStableInsets());
    }

    @Override
    public WindowInsetsHolder consumeSystemWindowInsets() {
        return WindowInsetsHolder.wrap(null, this.platformInsets.consumeSystemWindowInsets());
    }

    /**
     * Computed on the first call and then reused. A value set through setStableInsets takes
     * precedence, and setting null makes the next call read the platform again.
     */
    @Override
    public final EdgeInsets getStableInsets() {
        if (this.stableInsets == null) {
            WindowInsets windowInsets = this.platformInsets;
            this.stableInsets = EdgeInsets.of(windowInsets.getStableInsetLeft(), windowInsets.getStableInsetTop(), windowInsets.getStableInsetRight(), windowInsets.getStableInsetBottom());
        }
        return this.stableInsets;
    }

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(EdgeInsets insets) {
        this.stableInsets = insets;
    }
}
