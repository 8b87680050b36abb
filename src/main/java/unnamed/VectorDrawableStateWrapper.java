/*
 * Theme and configuration queries go straight to the wrapped state. Each newDrawable overload asks
 * the wrapped state for a drawable with the same arguments, casts it to VectorDrawable and stores
 * it in a fresh VectorDrawableImpl.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

/*
 * Wraps the constant state of a VectorDrawable so that every new drawable
 * comes back wrapped in a VectorDrawableImpl.
 */
public final class VectorDrawableStateWrapper extends Drawable.ConstantState {
    /**
     * Every drawable this state creates comes from this state, so it must be the constant state of
     * a VectorDrawable.
     */
    public final Drawable.ConstantState wrappedState;

    public VectorDrawableStateWrapper(Drawable.ConstantState state) {
        wrappedState = state;
    }

    @Override
    public final boolean canApplyTheme() {
        return wrappedState.canApplyTheme();
    }

    @Override
    public int getChangingConfigurations() {
        // Forwarding keeps the change mask equal to that of the wrapped drawable.
        return wrappedState.getChangingConfigurations();
    }

    @Override
    public final Drawable newDrawable() {
        VectorDrawableBase vectorDrawable = new VectorDrawableImpl();
        // This cast throws ClassCastException if the wrapped state returns any other kind of
        // drawable.
        vectorDrawable.vectorDrawable = (VectorDrawable) wrappedState.newDrawable();
        return vectorDrawable;
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        VectorDrawableBase vectorDrawable = new VectorDrawableImpl();
        vectorDrawable.vectorDrawable = (VectorDrawable) wrappedState.newDrawable(res);
        return vectorDrawable;
    }

    @Override
    public final Drawable newDrawable(Resources res, Resources.Theme theme) {
        VectorDrawableBase vectorDrawable = new VectorDrawableImpl();
        // The resources and theme reach only the inner drawable; the VectorDrawableImpl itself is
        // built without them.
        vectorDrawable.vectorDrawable = (VectorDrawable) wrappedState.newDrawable(res, theme);
        return vectorDrawable;
    }
}
