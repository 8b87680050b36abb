/*
 * Builds an ObjectAnimator that feeds a property the points along a Path; no TypeConverter is
 * given, so the property must take PointF values directly.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.util.Property;

public abstract class PathAnimators {
   public static <T, V> ObjectAnimator ofPath(T target, Property<T, V> property, Path path) {
      return ObjectAnimator.ofObject(target, property, null, path);
   }
}
