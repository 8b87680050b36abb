/*
 * Builds an ObjectAnimator that drives one property of a target along the points of a Path, for
 * any target and property type.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.util.Property;

public abstract class AnimatorFactory {
    public static <T, V> ObjectAnimator createPathAnimator(T target, Property<T, V> property, Path path) {

        // A null TypeConverter means no conversion is done, so the property's value type must
        // already be PointF.
        ObjectAnimator animator = ObjectAnimator.ofObject(target, property, null, path);
        return animator;
    }
}
