/*
 * Static factories that each return a new PathInterpolator, built from one control point
 * (quadratic curve), two control points (cubic curve) or an arbitrary Path; no state is kept
 * between calls.
 */
package unnamed;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public abstract class PathInterpolators {

    public static Interpolator createPathInterpolator(float controlX, float controlY) {
        return new PathInterpolator(controlX, controlY);
    }

    public static Interpolator createCubicPathInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
    }

    public static Interpolator createPathInterpolatorFromPath(Path path) {
        return new PathInterpolator(path);
    }
}
