/*
 * Holds a preference row's views in a SparseArray keyed by view id. The constructor fills it with
 * the title, summary, icon, and both icon_frame views. It also captures the row's background and
 * the title's text colors. findViewCached serves later lookups, searching the row only on a miss
 * and caching what it finds.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class PreferenceViewHolder extends RecyclerView.ViewHolder {
    public final SparseArray viewCache;
    public boolean enabled;
    public ColorStateList titleColors;
    public boolean checked;
    public final Drawable background;

    public PreferenceViewHolder(View itemView) {
        super(itemView);
        // The initial capacity is 4, but five entries follow; SparseArray grows as needed.
        SparseArray sparseArray = new SparseArray(4);
        this.viewCache = sparseArray;
        TextView findViewById = itemView.findViewById(android.R.id.title);
        sparseArray.put(android.R.id.title, findViewById);
        View findViewById2 = itemView.findViewById(android.R.id.summary);
        sparseArray.put(android.R.id.summary, findViewById2);
        View findViewById3 = itemView.findViewById(android.R.id.icon);
        sparseArray.put(android.R.id.icon, findViewById3);
        // These are two distinct ids, the app's icon_frame and the platform's, so layouts using
        // either one resolve. Ids absent from the row are stored as null.
        View findViewById4 = itemView.findViewById(R.id.icon_frame);
        sparseArray.put(R.id.icon_frame, findViewById4);
        View findViewById5 = itemView.findViewById(android.R.id.icon_frame);
        sparseArray.put(android.R.id.icon_frame, findViewById5);
        this.background = itemView.getBackground();
        // When the row has no title view, titleColors stays null.
        if (findViewById != null) {
            this.titleColors = findViewById.getTextColors();
        }
    }

    /**
     * Null entries, including those stored by the constructor for absent views, count as misses.
     * Only successful searches are cached. For example, a row without a summary view searches
     * again on every call for android.R.id.summary.
     */
    public final View findViewCached(int viewId) {
        SparseArray sparseArray = this.viewCache;
        View view = (View) sparseArray.get(viewId);
        if (view != null) {
            return view;
        }
        View findViewById = itemView.findViewById(viewId);
        if (findViewById != null) {
            sparseArray.put(viewId, findViewById);
        }
        return findViewById;
    }
}
