/*
 * Gives one RecyclerLayoutManager the sizes and edges it needs along a single axis. Orientation 0
 * reads left, right, width and horizontal padding; any other value reads top, bottom, height and
 * vertical padding. Child edges add or subtract the decor insets stored in RecyclerLayoutParams
 * and the view's margins. The variants that follow transforms go through
 * transformedBoundsWithDecor using the base class's shared tmpRect.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public final class OrientationHelperImpl extends NamedEnum {
    /**
     * Set once in the constructor. 0 selects the horizontal branches; every other value uses the
     * default branches for the vertical axis.
     */
    public final int orientation;

    public OrientationHelperImpl(RecyclerLayoutManager layoutManager, int orientation) {
        super(layoutManager);
        this.orientation = orientation;
    }

    /**
     * Outer end edge including decoration and the trailing margin. With orientation 0, a right
     * edge of 110, a decor right inset of 4 and a right margin of 6 give 120.
     */
    @Override
    public final int getDecoratedEnd(View view) {
        switch (orientation) {
            case 0:
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return view.getRight() + ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.right + marginLayoutParams.rightMargin;
            default:
                marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return view.getBottom() + ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.bottom + marginLayoutParams.bottomMargin;
        }
    }

    /**
     * Child size along the axis: the decorated size reported by the layout manager plus both
     * margins. A width of 100 with margins of 8 and 12 gives 120.
     */
    @Override
    public final int getDecoratedMeasurement(View view) {
        switch (orientation) {
            case 0:
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return RecyclerLayoutManager.getDecoratedMeasurementWidth(view) + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            default:
                marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return RecyclerLayoutManager.getDecoratedMeasurementHeight(view) + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
        }
    }

    /**
     * Same sum across the axis, so a horizontal helper reports height and a vertical one reports
     * width.
     */
    @Override
    public final int getDecoratedMeasurementInOther(View view) {
        switch (orientation) {
            case 0:
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return RecyclerLayoutManager.getDecoratedMeasurementHeight(view) + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            default:
                marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return RecyclerLayoutManager.getDecoratedMeasurementWidth(view) + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
        }
    }

    /**
     * Outer start edge, minus the leading decor inset and margin. A left edge of 20 with an inset
     * of 3 and a margin of 5 gives 12.
     */
    @Override
    public final int getDecoratedStart(View view) {
        switch (orientation) {
            case 0:
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return (view.getLeft() - ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.left) - marginLayoutParams.leftMargin;
            default:
                marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return (view.getTop() - ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.top) - marginLayoutParams.topMargin;
        }
    }

    /**
     * Parent size with padding included. getEndAfterPadding and getTotalSpace subtract padding
     * from this same width or height.
     */
    @Override
    public final int getEnd() {
        switch (orientation) {
            case 0:
                return ((RecyclerLayoutManager) layoutManager).width;
            default:
                return ((RecyclerLayoutManager) layoutManager).height;
        }
    }

    @Override
    public final int getEndAfterPadding() {
        switch (orientation) {
            case 0:
                RecyclerLayoutManager recyclerLayoutManager = (RecyclerLayoutManager) layoutManager;
                return recyclerLayoutManager.width - recyclerLayoutManager.getPaddingRight();
            default:
                recyclerLayoutManager = (RecyclerLayoutManager) layoutManager;
                return recyclerLayoutManager.height - recyclerLayoutManager.getPaddingBottom();
        }
    }

    @Override
    public final int getEndPadding() {
        switch (orientation) {
            case 0:
                return ((RecyclerLayoutManager) layoutManager).getPaddingRight();
            default:
                return ((RecyclerLayoutManager) layoutManager).getPaddingBottom();
        }
    }

    @Override
    public final int getStartInset() {
        switch (orientation) {
            case 0:
                return ((RecyclerLayoutManager) layoutManager).startInset;
            default:
                return ((RecyclerLayoutManager) layoutManager).endInset;
        }
    }

    @Override
    public final int getEndInset() {
        switch (orientation) {
            case 0:
                return ((RecyclerLayoutManager) layoutManager).endInset;
            default:
                return ((RecyclerLayoutManager) layoutManager).startInset;
        }
    }

    @Override
    public final int getStartAfterPadding() {
        switch (orientation) {
            case 0:
                return ((RecyclerLayoutManager) layoutManager).getPaddingLeft();
            default:
                return ((RecyclerLayoutManager) layoutManager).getPaddingTop();
        }
    }

    /**
     * Space between the two paddings. A width of 1080 with 16 of padding on each side gives 1048.
     */
    @Override
    public final int getTotalSpace() {
        switch (orientation) {
            case 0:
                RecyclerLayoutManager recyclerLayoutManager = (RecyclerLayoutManager) layoutManager;
                return (recyclerLayoutManager.width - recyclerLayoutManager.getPaddingLeft()) - recyclerLayoutManager.getPaddingRight();
            default:
                recyclerLayoutManager = (RecyclerLayoutManager) layoutManager;
                return (recyclerLayoutManager.height - recyclerLayoutManager.getPaddingTop()) - recyclerLayoutManager.getPaddingBottom();
        }
    }

    /**
     * Like getDecoratedEnd, but measured after the view's transform and without margins. tmpRect
     * is overwritten on every call, so only the returned int holds the result.
     */
    @Override
    public final int getDecoratedEndWithTransforms(View view) {
        switch (orientation) {
            case 0:
                RecyclerLayoutManager recyclerLayoutManager = (RecyclerLayoutManager) layoutManager;
                Rect rect = (Rect) tmpRect;
                transformedBoundsWithDecor(view, rect);
                return rect.right;
            default:
                recyclerLayoutManager = (RecyclerLayoutManager) layoutManager;
                rect = (Rect) tmpRect;
                transformedBoundsWithDecor(view, rect);
                return rect.bottom;
        }
    }

    /**
     * Start-side counterpart that reads left or top from the same transformed rectangle.
     */
    @Override
    public final int getDecoratedStartWithTransforms(View view) {
        switch (orientation) {
            case 0:
                RecyclerLayoutManager recyclerLayoutManager = (RecyclerLayoutManager) layoutManager;
                Rect rect = (Rect) tmpRect;
                transformedBoundsWithDecor(view, rect);
                return rect.left;
            default:
                recyclerLayoutManager = (RecyclerLayoutManager) layoutManager;
                rect = (Rect) tmpRect;
                transformedBoundsWithDecor(view, rect);
                return rect.top;
        }
    }

    /**
     * Fills out with the view's bounds grown by its decor insets, in parent coordinates, following
     * any scale, rotation or translation on the view.
     */
    private static void transformedBoundsWithDecor(View view, Rect out) {
        RecyclerLayoutParams params = (RecyclerLayoutParams) view.getLayoutParams();
        // Starts in view-local coordinates. A 100 by 50 view with insets of 2, 3, 4 and 5 gives
        // (-2, -3, 104, 55).
        out.set(-params.decorInsets.left, -params.decorInsets.top,
                view.getWidth() + params.decorInsets.right, view.getHeight() + params.decorInsets.bottom);
        Matrix matrix = view.getMatrix();
        if (matrix != null && !matrix.isIdentity()) {
            RectF rectF = new RectF(out);
            matrix.mapRect(rectF);
            // Rounding outward with floor and ceil makes the integer rectangle cover every
            // fractional edge.
            out.set((int) Math.floor(rectF.left), (int) Math.floor(rectF.top),
                    (int) Math.ceil(rectF.right), (int) Math.ceil(rectF.bottom));
        }
        // The offset is applied after mapping so that the matrix transforms only local coordinates
        // and not the view's position.
        out.offset(view.getLeft(), view.getTop());
    }

    /**
     * Moves every child by offset along the axis, using the horizontal or vertical offset method
     * of the layout manager.
     */
    @Override
    public final void offsetChildren(int offset) {
        switch (orientation) {
            case 0:
                ((RecyclerLayoutManager) layoutManager).offsetChildrenHorizontal(offset);
                return;
            default:
                ((RecyclerLayoutManager) layoutManager).offsetChildrenVertical(offset);
                return;
        }
    }
}
