/*
 * Tints an action button's shadowed icon according to its enabled state and reports whether any
 * entries exist, both using the icon and entries held by ActionButtonState.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;

import it.mimedex.iriday.ImageViewDynamicShadow;
import it.mimedex.iriday.mes.R;

public final class ShadowIconTint extends ActionButtonState
{
    @Override
    public final void applyTint(final boolean disabled)
    {

        final ImageViewDynamicShadow icon = this.icon;
        final Context ctx = icon.getContext();

        // The colour is looked up through the icon's own context on each call and is not cached.
        if (!disabled) icon.setColorFilter(ContextCompat.getColor(ctx, R.color.machine_detail_button_icon));
        else icon.setColorFilter(ContextCompat.getColor(ctx, R.color.machine_detail_button_icon_disabled));
    }

    @Override
    public final boolean hasEntries()
    {

        return !entries.isEmpty();
    }

    public ShadowIconTint(final ImageViewDynamicShadow icon, final int id)
    {
        super(icon, id);
    }
}
