/*
 * Switches the status bar's light-icon style. Turning it on clears the translucent-status flag and
 * has the window draw the system bar background; the light flag takes effect only under those
 * conditions. The light flag is then ORed into the decor view's current flags, so other flags
 * survive. Turning it off clears just that flag through the base class.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarController extends StatusBarBase {

    public StatusBarController(Window window, ControllerHost host) {
        super(window, host);
    }

    @Override
    public final void setLightStatusBar(boolean status) {
        if (status) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
        } else {
            unsetSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
