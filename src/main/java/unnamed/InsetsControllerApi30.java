/*
 * Switches the status and navigation bars between light and dark appearance through two channels
 * at once: the decor view's legacy system UI visibility flags and the window's
 * WindowInsetsController. Each setter sets or clears one bit in both places and leaves every other
 * flag as it was. The legacy flags are written only while a window is held.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class InsetsControllerApi30 extends InsetsControllerImpl {

    public final WindowInsetsController insetsController;
    public final Window window;

    public InsetsControllerApi30(Window window, InsetsControllerImpl controllerImpl) {
        super(16);
        WindowInsetsController windowInsetsControllerGetInsetsController = window.getInsetsController();
        this.insetsController = windowInsetsControllerGetInsetsController;
        this.window = window;
    }

    @Override
    public final void setLightStatusBars(boolean z) {
        if (z) {
            Window window = this.window;
            if (window != null) {
                View decorView = window.getDecorView();
                // 8192 is View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            }
            // Controller value 8 is APPEARANCE_LIGHT_STATUS_BARS.
            this.insetsController.setSystemBarsAppearance(8, 8);
            return;
        }
        Window window2 = this.window;
        if (window2 != null) {
            View decorView2 = window2.getDecorView();
            // -8193 clears only bit 8192, leaving every other flag as it was.
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-8193));
        }
        // Value 0 with mask 8 clears only the light-status-bar appearance bit.
        this.insetsController.setSystemBarsAppearance(0, 8);
    }

    @Override
    public final void setLightNavigationBars(boolean z) {
        if (z) {
            Window window = this.window;
            if (window != null) {
                View decorView = window.getDecorView();
                // 16 is View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            }
            // 16 is APPEARANCE_LIGHT_NAVIGATION_BARS; passing it as both value and mask sets just
            // that bit.
            this.insetsController.setSystemBarsAppearance(16, 16);
            return;
        }
        Window window2 = this.window;
        if (window2 != null) {
            View decorView2 = window2.getDecorView();
            // -17 clears only bit 16.
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-17));
        }
        // Value 0 with mask 16 clears only that appearance bit.
        this.insetsController.setSystemBarsAppearance(0, 16);
    }
}
