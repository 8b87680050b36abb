/*
 * Keeps a shadowed image button's look in step with its state: updateState combines the pressed
 * flag, the subclass rule canBeEnabled and the view's own enabled flag, then reports the outcome
 * through applyDisabledState.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import it.mimedex.iriday.ImageViewDynamicShadow;
import it.mimedex.iriday.mes.R;

import java.util.HashSet;

public abstract class ShadowButtonStyle {

    public final ImageViewDynamicShadow view;
    public int backgroundResId;
    public HashSet listeners = new HashSet<>();
    public boolean pressed = false;

    public ShadowButtonStyle(ImageViewDynamicShadow view, int backgroundResId) {
        this.view = view;
        this.backgroundResId = backgroundResId;
    }

    public final void updateState() {

        // A pressed button also looks disabled, swapping its background resource for the disabled
        // color and the disabled elevation look.
        boolean shouldLookDisabled = (this.pressed || !this.canBeEnabled());

        ImageViewDynamicShadow view = this.view;
        if (!shouldLookDisabled) {
            this.view.setDisabledElevationLook(false);
            this.view.setBackgroundResource(this.backgroundResId);
        } else {
            this.view.setDisabledElevationLook(true);
            this.view.setBackgroundColor(ContextCompat.getColor(
                    view.getContext(),
                    R.color.button_disabled_default
            ));
        }

        // Even when it looks enabled, a view whose own enabled flag is off still gets
        // applyDisabledState(true).
        boolean isEnabled = !shouldLookDisabled && view.isEnabled();
        this.applyDisabledState(!isEnabled);
    }

    public abstract boolean canBeEnabled();

    public abstract void applyDisabledState(boolean disabled);
}
