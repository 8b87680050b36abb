/*
 * Switches a window's navigation bar between light and normal by setting window flags and the
 * decor view's system UI visibility bits.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class LightStatusBarApi23Helper extends LightStatusBarHelper {

    public LightStatusBarApi23Helper(Window window, StatusBarController statusBarController) {
        super(window, statusBarController);
    }

    @Override
    public final void setLightNavigationBar(boolean isLight) {
        // Turning it on clears translucent navigation and adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
        // because the light flag only works on a bar that the window draws itself. The OR keeps
        // the other visibility bits.
        if (isLight) {
            Window window = this.window;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View view = window.getDecorView();
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            return;
        }
        // Turning it off is handled by the base class helper.
        clearSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
