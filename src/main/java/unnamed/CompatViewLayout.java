/*
 * Sets a view's four bounds through ViewBoundsCompat. The first NoSuchMethodError clears the
 * shared static flag, and while it stays false later calls skip the attempt and leave the bounds
 * unchanged.
 */
package unnamed;

import android.view.View;

public class CompatViewLayout extends ViewLayoutDelegate {
    public static boolean nativeAvailable = true;

    @Override
    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        if (nativeAvailable) {
            try {
                ViewBoundsCompat.setLeftTopRightBottom(view, left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                nativeAvailable = false;
            }
        }
    }
}
