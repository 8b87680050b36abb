/*
 * Implements a card backend whose background is a CardBackgroundDrawable stored in the card's
 * background field, while the shadow comes from the CardView's own elevation. initialize must run
 * before any other method, because every other method except noop and setShadowSize casts
 * card.background to that drawable. updateShadowAndPadding is the common path: it copies the
 * shadow size and the view's compat-padding and corner-overlap flags into the drawable, then sets
 * the card's padding from them. Colour and radius setters change the drawable in place and
 * invalidate it.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.cardview.widget.CardView;

public final class CardViewDelegate implements CardViewBackend {

    @Override
    public final ColorStateList getBackgroundColor(final ObserverSet card) {
        return ((CardBackgroundDrawable)card.background).colors;
    }

    @Override
    public final float getMinWidth(final ObserverSet card) {
        // Twice the corner radius, so that two opposite rounded corners fit. For example, a radius
        // of 8 gives 16.
        return this.getRadiusValue(card) * 2.0f;
    }

    @Override
    public final float getMinHeight(final ObserverSet card) {
        return this.getRadiusValue(card) * 2.0f;
    }

    @Override
    public final float getRadiusValue(final ObserverSet card) {
        return ((CardBackgroundDrawable)card.background).radius;
    }

    @Override
    public final float getRadius(final ObserverSet card) {
        // Returns the drawable's stored shadow size, not the corner radius. refreshPadding and
        // updatePadding pass this back in to reapply the current size.
        return ((CardBackgroundDrawable)card.background).shadowSize;
    }

    @Override
    public final float getShadowSize(final ObserverSet card) {
        return ((CardView)card.cardView).getElevation();
    }

    @Override
    public final void updateShadowAndPadding(final ObserverSet card, final float shadowPadding) {
        final CardBackgroundDrawable background = (CardBackgroundDrawable)card.background;
        final CardView cardView = (CardView)card.cardView;
        final boolean useCompatPadding = cardView.getUseCompatPadding();
        final boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        // The drawable's bounds are rebuilt and redrawn only when one of the three values really
        // changed.
        if (shadowPadding != background.shadowSize || background.useCompatPadding != useCompatPadding || background.preventCornerOverlap != preventCornerOverlap) {
            background.shadowSize = shadowPadding;
            background.useCompatPadding = useCompatPadding;
            background.preventCornerOverlap = preventCornerOverlap;
            background.updateBounds(null);
            background.invalidateSelf();
        }
        // Without compat padding, the card gets zero padding.
        if (!cardView.getUseCompatPadding()) {
            card.setShadowPadding(0, 0, 0, 0);
            return;
        }
        final CardBackgroundDrawable background2 = (CardBackgroundDrawable)card.background;
        final float shadowSize = background2.shadowSize;
        final float radius = background2.radius;
        // Math.ceil rounds fractional padding up to whole pixels, so 3.2 becomes 4 and the padding
        // never falls short of the computed value.
        final int i = (int)Math.ceil(CardShadowMetrics.horizontalPadding(shadowSize, radius, cardView.getPreventCornerOverlap()));
        final int j = (int)Math.ceil(CardShadowMetrics.verticalPadding(shadowSize, radius, cardView.getPreventCornerOverlap()));
        // The horizontal value goes on left and right, the vertical value on top and bottom.
        card.setShadowPadding(i, j, i, j);
    }

    @Override
    public final void initialize(final ObserverSet card, final Context context, final ColorStateList list, final float radius, final float elevation, final float shadowPadding) {
        final CardBackgroundDrawable background = new CardBackgroundDrawable(list, radius);
        // This must be assigned before updateShadowAndPadding below, which reads card.background.
        card.background = background;
        final CardView cardView = (CardView)card.cardView;
        cardView.setBackgroundDrawable(background);
        cardView.setClipToOutline(true);
        cardView.setElevation(elevation);
        this.updateShadowAndPadding(card, shadowPadding);
    }

    @Override
    public final void noop() {
    }

    @Override
    public final void refreshPadding(final ObserverSet card) {
        // Keeps the same shadow size, so only changes to the view's compat-padding or
        // corner-overlap flags take effect.
        this.updateShadowAndPadding(card, this.getRadius(card));
    }

    @Override
    public final void updatePadding(final ObserverSet card) {
        this.updateShadowAndPadding(card, this.getRadius(card));
    }

    @Override
    public final void setBackgroundColor(final ObserverSet card, ColorStateList list) {
        final CardBackgroundDrawable background = (CardBackgroundDrawable)card.background;
        // no color given: fall back to transparent
        if (list == null) {
            list = ColorStateList.valueOf(0);
        }
        background.colors = list;
        // Resolves the paint colour for the drawable's current state, falling back to the list's
        // default colour.
        background.paint.setColor(list.getColorForState(background.getState(), background.colors.getDefaultColor()));
        background.invalidateSelf();
    }

    @Override
    public final void setShadowSize(final ObserverSet card, final float elevation) {
        ((CardView)card.cardView).setElevation(elevation);
    }

    @Override
    public final void setRadius(final ObserverSet card, final float radius) {
        final CardBackgroundDrawable background = (CardBackgroundDrawable)card.background;
        // An unchanged radius returns early, skipping the bounds rebuild and redraw.
        if (radius == background.radius) {
            return;
        }
        background.radius = radius;
        background.updateBounds(null);
        background.invalidateSelf();
    }

}
