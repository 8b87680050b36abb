/*
 * Row holder that, after the superclass constructor runs, looks up six child views of the row
 * once, so that binding code can fill them without searching the view tree again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class ArticleStageViewHolder extends ItemViewHolder3 {
    public final View reworkIcon;
    public final ImageView stageColorView;
    public final TextView keyText;
    public final TextView descriptionText;
    public final TextView extraText;
    public final TextView valueText;

    public ArticleStageViewHolder(View view, qt listener, PreferenceChangeListener clickListener) {
        super(view, listener, clickListener);

        // Each lookup returns null when the inflated layout lacks that id, so these fields can be
        // null if a different layout is used.
        this.stageColorView = view.findViewById(R.id.articleStageColorIV);
        this.keyText = view.findViewById(R.id.chiaveTV);
        this.valueText = view.findViewById(R.id.valoreTV);
        this.extraText = view.findViewById(R.id.extraTV);
        this.descriptionText = view.findViewById(R.id.descriptionTV);
        this.reworkIcon = view.findViewById(R.id.reworkIV);
    }
}
