/*
 * Adds a straight line to (lastX, lastY) in the path's untransformed coordinates.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public final class ScaledLineSegment extends PathOperation {
	public float lastX;
	public float lastY;

	@Override
	public final void transformPath(Matrix mMatrix, Path mPath) {
		// The inherited matrix is reused as scratch space for the inverse. The path is mapped
		// back, extended, then mapped forward by mMatrix again.
		Matrix matrix= this.matrix;
		mMatrix.invert(matrix);
		mPath.transform(matrix);
		mPath.lineTo(this.lastX, this.lastY);
		mPath.transform(mMatrix);
	}
}
