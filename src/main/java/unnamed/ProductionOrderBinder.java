/*
 * Finds the production order block's views once, filling the inherited title and number text views
 * and the two planned-time rows.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

/** The production order block of a card (R.id.productionOrderRL): names plus planned start and minimum planned end rows (LavoriUtils.bindWorkRow). */
public final class ProductionOrderBinder extends OrderTextViews {
    public final View startRow;
    public final TextView startTimeTV;
    public final View endRow;
    public final TextView endTimeTV;

    /**
     * Takes the block's root view and sets the inherited text views here. Each row container is
     * kept beside its own time text view.
     */
    public ProductionOrderBinder(View view) {
        titleTV = view.findViewById(R.id.productionOrderMainFieldTV);
        subtitleTV = view.findViewById(R.id.productionOrderSecondaryFieldTV);
        titleNumberTV = view.findViewById(R.id.productionOrderMainBaseArticleTV);
        subtitleNumberTV = view.findViewById(R.id.productionOrderSecondaryBaseArticleTV);
        startRow = view.findViewById(R.id.plannedStartLL);
        startTimeTV = view.findViewById(R.id.plannedStartTV);
        endRow = view.findViewById(R.id.minPlannedEndLL);
        endTimeTV = view.findViewById(R.id.minPlannedEndTV);
    }
}
