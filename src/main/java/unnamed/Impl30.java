/*
 * Window insets implementation that reads insets straight from the platform WindowInsets after
 * converting the compat type mask. copyRootViewBounds does nothing here, and CONSUMED wraps the
 * platform's consumed insets.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public final class Impl30 extends Impl29 {
    public static final WindowInsetsCompat CONSUMED = WindowInsetsCompat.forView(null, WindowInsets.CONSUMED);

    public Impl30(WindowInsetsCompat windowInsetsCompat, WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
    }

    @Override
    public final void copyRootViewBounds(View view) {
    }

    @Override
    public Insets getInsets(int i) {
        return Insets.toCompatInsets(mPlatformInsets.getInsets(TypeImpl30.toPlatformType(i)));
    }
}
