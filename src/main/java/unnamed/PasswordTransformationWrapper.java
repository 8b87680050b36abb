/*
 * Wraps another TransformationMethod. In edit mode the text is shown unchanged; otherwise the
 * delegate transforms it. A null delegate leaves both text and focus changes untouched.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class PasswordTransformationWrapper implements TransformationMethod {

    public final TransformationMethod delegate;

    public PasswordTransformationWrapper(TransformationMethod transformationMethod) {
        this.delegate = transformationMethod;
    }

    @Override
    public final CharSequence getTransformation(CharSequence charSequence, View view) {
        // isInEditMode is true when the view is drawn by a design tool, where the text is returned
        // as given.
        if (view.isInEditMode()) {
            return charSequence;
        }
        TransformationMethod transformationMethod = this.delegate;
        // The delegate's result replaces the input; a null text is returned as null.
        if (transformationMethod != null) {
            charSequence = transformationMethod.getTransformation(charSequence, view);
        }
        return charSequence;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence charSequence, boolean z, int i, Rect rect) {
        // Focus changes reach the delegate in every mode, including edit mode.
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, charSequence, z, i, rect);
        }
    }
}
