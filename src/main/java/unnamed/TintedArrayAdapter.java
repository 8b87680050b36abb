/*
 * Adapts a string array for a TintedSpinner and highlights the row whose text equals the spinner's
 * current text. updateColors derives two ColorStateLists from the spinner's tint and color: a
 * ripple list that shows only the pressed tint, and a background list for selected and hovered
 * states. getView builds each row's background from these cached lists, so they reflect later tint
 * or color changes only after updateColors runs again.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.WeakHashMap;

public final class TintedArrayAdapter extends ArrayAdapter<String> {
    public final TintedSpinner spinner;
    public ColorStateList tintList;
    public ColorStateList rippleList;

    public TintedArrayAdapter(TintedSpinner spinner, Context context, int layoutResourceId, String[] elements) {
        super(context, layoutResourceId, elements);

        this.spinner = spinner;

        updateColors();
    }

    public final void updateColors() {
        TintedSpinner spinner = this.spinner;
        ColorStateList list = spinner.tint;
        if (list != null) {
            // The pressed state gets the tint's pressed color and every other state is
            // transparent, so the ripple shows only while the row is touched.
            rippleList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[0]
                    },
                    new int[]{
                            list.getColorForState(new int[]{android.R.attr.state_pressed}, Color.TRANSPARENT),
                            Color.TRANSPARENT
                    }
            );
        } else {
            rippleList = null;
        }
        // The background list needs a non-zero spinner color, a tint and API 21 or later, because
        // it is only used behind a RippleDrawable; otherwise it is cleared.
        if (spinner.color != 0 &&
                spinner.tint != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Selected and hovered states, each only when not pressed, combine that state's tint
            // color with the spinner color through Colors.compositeColors; every other state uses
            // the plain spinner color.
            tintList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_hovered, -android.R.attr.state_pressed},
                            new int[0]
                    },
                    new int[]{
                            Colors.compositeColors(spinner.tint.getColorForState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed}, Color.TRANSPARENT), spinner.color),
                            Colors.compositeColors(spinner.tint.getColorForState(new int[]{android.R.attr.state_hovered, -android.R.attr.state_pressed}, Color.TRANSPARENT), spinner.color),
                            spinner.color
            });
        } else {
            tintList = null;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter reuses convertView or inflates the layout resource and sets the string
        // before the background is decided.
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            TintedSpinner spinner = this.spinner;
            Drawable background = null;
            // Only the matching row gets a background; every other row is set to none, which
            // clears any highlight left on a recycled view.
            if (spinner.getText().toString().contentEquals(text.getText())) {
                // A zero spinner color means no highlight, even on the matching row.
                if (spinner.color != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    background = new ColorDrawable(spinner.color);

                    // Without a ripple list the row keeps a flat ColorDrawable; with one, the
                    // state tint list is bound to it and it becomes the ripple's content.
                    if (rippleList != null) {
                        ViewUtils.bindTint(background, tintList);
                        background = new RippleDrawable(rippleList, background, null);
                    }
                }
            }
            WeakHashMap registry = ViewSupport.registry;
            text.setBackground(background);
        }

        return view;
    }
}
