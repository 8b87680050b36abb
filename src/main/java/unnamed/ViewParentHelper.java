/*
 * Static pass-throughs from a nested-scrolling child to its ViewParent's nested-scroll callbacks.
 * They are called in the order start, accepted, pre-scroll and scroll, pre-fling and fling, and
 * then stop.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

public abstract class ViewParentHelper {
   public static boolean nestedFling(ViewParent parent, View target, float velocityX, float velocityY, boolean consumed) {
      return parent.onNestedFling(target, velocityX, velocityY, consumed);
   }

   public static boolean nestedPreFling(ViewParent parent, View target, float velocityX, float velocityY) {
      return parent.onNestedPreFling(target, velocityX, velocityY);
   }

   /**
    * The parent writes the distances it consumes into consumed, x at index 0 and y at index 1, and
    * the child scrolls only the remainder.
    */
   public static void nestedPreScroll(ViewParent parent, View target, int dx, int dy, int[] consumed) {
      parent.onNestedPreScroll(target, dx, dy, consumed);
   }

   public static void nestedScroll(ViewParent parent, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
      parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
   }

   public static void nestedScrollAccepted(ViewParent parent, View child, View target, int axes) {
      parent.onNestedScrollAccepted(child, target, axes);
   }

   /**
    * True means the parent joins this nested scroll, and only then do the accepted and later calls
    * follow.
    */
   public static boolean startNestedScroll(ViewParent parent, View child, View target, int axes) {
      return parent.onStartNestedScroll(child, target, axes);
   }

   public static void stopNestedScroll(ViewParent parent, View target) {
      parent.onStopNestedScroll(target);
   }
}
