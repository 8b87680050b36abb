/*
 * Smooth scroller that moves a list to the snap position computed by a RecyclerHelper. When the
 * target view appears, it asks the helper for the remaining x/y distance, derives a duration from
 * the longer axis, and fills the ScrollAction with a decelerating interpolator.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public final class ScaledSmoothScroller extends BaseSmoothScroller {
    public final RecyclerHelper recyclerHelper;

    public ScaledSmoothScroller(RecyclerHelper helper, Context context) {
        super(context);
        recyclerHelper = helper;
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel fall as density rises. At 420 dpi this is 100/420, about 0.238 ms
        // per pixel.
        return (float) 100 / displayMetrics.densityDpi;
    }

    @Override
    public final int calculateTimeForScrolling(int i) {
        // Caps the base per-distance time at 100 ms, however far the scroll goes.
        return Math.min(100, super.calculateTimeForScrolling(i));
    }

    @Override
    public final void onTargetFound(View view, ScrollAction state) {
        RecyclerHelper adapter = recyclerHelper;
        int[] iArr = adapter.calculateDistanceToFinalSnap(adapter.recyclerView.getLayoutManager(), view);
        int i = iArr[0];
        int i2 = iArr[1];
        // Uses the larger of the two axis distances, so a diagonal snap is timed by its longer
        // leg.
        double d = calculateTimeForScrolling(Math.max(Math.abs(i), Math.abs(i2)));
        Double.isNaN(d);
        // Worked example: a capped time of 100 gives 100 / 0.3356 ≈ 297.97, which rounds up to a
        // 298 ms duration.
        int ceil = (int) Math.ceil(d / 0.3356d);
        // Only a positive duration updates the action; otherwise the ScrollAction is left
        // untouched and changed stays as it was.
        if (ceil > 0) {
            state.dx = i;
            state.dy = i2;
            state.duration = ceil;
            state.interpolator = decelerateInterpolator;
            state.changed = true;
        }
    }
}
