/*
 * Passes decorFitsSystemWindows to Window.setDecorFitsSystemWindows, an API that first appeared in
 * Android 11.
 */
package unnamed;

import android.view.Window;

public abstract class WindowInsetsHelper {

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
