/*
 * Holds the views of a production order row: the four inherited label fields plus the planned
 * start and minimum planned end rows. The constructor looks every view up once by id in the given
 * view, so a binder can set text without repeated lookups.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class ProductionOrderViewHolder2 extends OrderLabelsHolder {
    public final View plannedStartRow;
    public final TextView plannedStartText;
    public final View minPlannedEndRow;
    public final TextView minPlannedEndText;

    public ProductionOrderViewHolder2(View view) {
        super();
        // The inherited label fields are assigned here, after super(), from ids in this layout.
        this.mainFieldText = (TextView)view.findViewById(R.id.productionOrderMainFieldTV);
        this.secondaryFieldText = (TextView)view.findViewById(R.id.productionOrderSecondaryFieldTV);
        this.mainBaseArticleText = (TextView)view.findViewById(R.id.productionOrderMainBaseArticleTV);
        this.secondaryBaseArticleText = (TextView)view.findViewById(R.id.productionOrderSecondaryBaseArticleTV);
        // Each row container is stored alongside its text view, so the container and the value
        // text are separate references.
        this.plannedStartRow = view.findViewById(R.id.plannedStartLL);
        this.plannedStartText = (TextView)view.findViewById(R.id.plannedStartTV);
        this.minPlannedEndRow = view.findViewById(R.id.minPlannedEndLL);
        this.minPlannedEndText = (TextView)view.findViewById(R.id.minPlannedEndTV);
    }
}
