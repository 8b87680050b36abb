/*
 * Groups child shapes that are drawn together in list order. Each child gets the group's own
 * matrix, fixed at construction, in place of the matrix passed to draw. The appearance, int value
 * and canvas are passed through unchanged.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Iterator;

public final class ShapePathGroup extends ShapePath {
    public final ArrayList children;
    public final Matrix matrix;

    public ShapePathGroup(ArrayList arrayList, Matrix matrix) {
        this.children = arrayList;
        this.matrix = matrix;
    }

    @Override
    public final void draw(Matrix matrix, ShapeAppearance shapeAppearance, int i, Canvas canvas) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((ShapePath) it.next()).draw(this.matrix, shapeAppearance, i, canvas);
        }
    }
}
