/*
 * Drag callback for a SwipeDismissBehavior: it lets the captured view move only horizontally,
 * within one view width of where the drag began, fades it by distance, and on release decides
 * whether to dismiss it and settles it. startLeft, recorded in onViewCaptured, is the reference
 * for clamping, fading and the release decision, while activePointer limits capture to one pointer
 * at a time. Settling starts through behavior.a.o and, when that returns true, continues in a
 * SettleRunnable posted on the view.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

public final class SwipeDragCallback extends CctLogger {
    public final SwipeDismissBehavior behavior;
    /**
     * -1 means no pointer holds the drag; onViewReleased resets it to this.
     */
    public int activePointer = -1;
    public int startLeft;

    public SwipeDragCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public int clampViewPositionHorizontal(View view, int left) {
        int startMinX;
        int startMaxX;
        WeakHashMap tags = ViewCompatRegistry.tags;
        // Layout direction 1 is right-to-left, which mirrors the allowed side.
        boolean rtl = view.getLayoutDirection() == 1;
        int direction = this.behavior.d;
        // Example with startLeft 0 and width 100, left-to-right: direction 0 allows 0..100,
        // direction 1 allows -100..0, and any other value allows -100..100.
        if (direction == 0) {
            startMinX = rtl ? this.startLeft - view.getWidth() : this.startLeft;
            startMaxX = rtl ? this.startLeft : view.getWidth() + this.startLeft;
        } else if (direction != 1) {
            startMinX = this.startLeft - view.getWidth();
            startMaxX = this.startLeft + view.getWidth();
        } else {
            startMinX = rtl ? this.startLeft : this.startLeft - view.getWidth();
            startMaxX = rtl ? this.startLeft + view.getWidth() : this.startLeft;
        }
        return Math.min(Math.max(startMinX, left), startMaxX);
    }

    @Override
    public int clampViewPositionVertical(View view, int top) {
        // Returning the current top keeps the view from moving vertically.
        return view.getTop();
    }

    @Override
    public int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }

    @Override
    public void onViewCaptured(View view, int pointerId) {
        this.activePointer = pointerId;
        this.startLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            SwipeDismissBehavior behavior = this.behavior;
            behavior.c = true;
            // Stops the parent from intercepting the rest of this drag's touch events.
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.c = false;
        }
    }

    @Override
    public void onViewDragStateChanged(int state) {
    }

    @Override
    public void onViewPositionChanged(View view, int left, int top) {
        float width = view.getWidth();
        SwipeDismissBehavior behavior = this.behavior;
        float alphaStart = width * behavior.e;
        float alphaEnd = view.getWidth() * behavior.f;
        // Example: with alphaStart 10 and alphaEnd 60, a distance of 35 gives alpha 1 - 25/50 =
        // 0.5; the min and max keep the result in 0..1.
        int abs = Math.abs(left - this.startLeft);
        float distance = abs;
        if (distance <= alphaStart) {
            view.setAlpha(1.0f);
        } else if (distance >= alphaEnd) {
            view.setAlpha(0.0f);
        } else {
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - (distance - alphaStart) / (alphaEnd - alphaStart)), 1.0f));
        }
    }

    @Override
    public void onViewReleased(View view, float xVelocity, float yVelocity) {
        this.activePointer = -1;
        int width = view.getWidth();
        SwipeDismissBehavior behavior = this.behavior;
        boolean dismiss;
        // A fling decides by the sign of its velocity: direction 2 dismisses for any nonzero
        // velocity, and values other than 0, 1 and 2 never dismiss.
        if (xVelocity != 0.0f) {
            WeakHashMap tags = ViewCompatRegistry.tags;
            boolean rtl = view.getLayoutDirection() == 1;
            int direction = behavior.d;
            if (direction == 2) {
                dismiss = true;
            } else if (direction == 0) {
                dismiss = rtl ? xVelocity < 0.0f : xVelocity > 0.0f;
            } else if (direction == 1) {
                dismiss = rtl ? xVelocity > 0.0f : xVelocity < 0.0f;
            } else {
                dismiss = false;
            }
        } else {
            // With no velocity, the view dismisses when dragged at least half its width; for
            // example, width 100 needs 50 pixels either way.
            int distance = view.getLeft() - this.startLeft;
            int threshold = Math.round(view.getWidth() * 0.5f);
            dismiss = Math.abs(distance) >= threshold;
        }
        int targetLeft;
        // A dismissed view slides a full width off toward the fling or drag side; otherwise it
        // returns to startLeft.
        if (!dismiss) {
            targetLeft = this.startLeft;
        } else if (!(xVelocity < 0.0f) && view.getLeft() >= this.startLeft) {
            targetLeft = this.startLeft + width;
        } else {
            targetLeft = this.startLeft - width;
        }
        if (behavior.a.o(targetLeft, view.getTop())) {
            SettleRunnable settle = new SettleRunnable(behavior, view, dismiss);
            WeakHashMap settleTags = ViewCompatRegistry.tags;
            view.postOnAnimation(settle);
        }
    }

    @Override
    public boolean tryCaptureView(View view, int pointerId) {
        int active = this.activePointer;
        // Capture is refused while another pointer holds the drag, and behavior.r(view) must also
        // return true.
        return (active == -1 || active == pointerId) && this.behavior.r(view);
    }
}
