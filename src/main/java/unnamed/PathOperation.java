/*
 * Abstract path step that applies itself to a Path under a given Matrix; each instance owns its
 * own renderMatrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public abstract class PathOperation {

    public final Matrix renderMatrix = new Matrix();

    public abstract void apply(Matrix matrix, Path path);
}
