/*
 * Base for drawing steps given a matrix, shadow renderer, alpha and canvas; IDENTITY_MATRIX is one
 * Matrix shared by all instances.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class MatrixDrawer {

    public static final Matrix IDENTITY_MATRIX = new Matrix();
    public final Matrix matrix = new Matrix();

    public abstract void draw(Matrix matrix, com.google.android.material.shadow.ShadowRenderer layer, int alpha, Canvas canvas);
}
