/*
 * Extends the list item holder with a stage layout and a stage description text view. Both are
 * looked up once, after the superclass constructor has run.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class StageViewHolder extends ListItemHolder {
    public final View stageLayout;
    public final TextView stageDescription;

    public StageViewHolder(View itemView, PreferenceChangeListener listener, HolderContext adapter) {
        super(itemView, listener, adapter);
        // stageLayout stays a plain View, while the description is cast to TextView. A different
        // widget type there throws ClassCastException.
        View findViewById = itemView.findViewById(R.id.stageLayout);
        this.stageLayout = findViewById;
        View findViewById2 = itemView.findViewById(R.id.stageDescriptionTV);
        this.stageDescription = (TextView) findViewById2;
    }
}
