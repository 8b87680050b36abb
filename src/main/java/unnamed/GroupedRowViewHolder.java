/*
 * Holds the views of a grouped-stage row in the pieces dialog, all assigned from outside after
 * construction, and switches the row between expanded and collapsed when it is clicked. The click
 * changes the row's type in the dialog's model and then asks the adapter to rebind that one
 * position.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import it.mimedex.iriday.ScaricaPezziDialog;

/**
 * A stage of a stage group in the pieces dialog. A tap on its rejected quantity opens or closes the
 * per-causal rejected inputs of the stage.
 */
public final class GroupedRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public SparseArray<EditText> quantityEditTexts;
    public ArrayList<TextView> unitCodeViews;
    public SparseArray<StageRejectedQuantityWatcher> quantityWatchers;
    public ProductionOrder productionOrder;
    public ScaricaPezziDialog dialog;
    public TextView productionOrderLabelView;
    public TextView productionOrderSubLabelView;
    public View articleLayout;
    public TextView articleLabelView;
    public TextView articleSubLabelView;
    public TextView stageLabelView;
    public TextView progressView;
    public TextView totalRejectedView;
    public View errorView;
    public LinearLayout causalsLayout;
    public TextView unitCodeView;
    public TextView multipliedProducedView;
    public TextView multiplierView;
    public View dividerView;

    public GroupedRowViewHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        // The position is NO_POSITION while the holder is detached or its position is pending, and
        // using it as an index into rows would throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        dialog.onChange();
        ListRow row = dialog.coverageState.model.rows.get(position);
        // Every type other than EXPANDED becomes EXPANDED, so a collapsed row opens and an
        // expanded row closes.
        row.type = row.type == ScaricaPezziRowType.GROUPED_ARTICLE_STAGE_EXPANDED
                ? ScaricaPezziRowType.GROUPED_ARTICLE_STAGE_COLLAPSED
                : ScaricaPezziRowType.GROUPED_ARTICLE_STAGE_EXPANDED;
        // Only the model has changed so far; without this call the row on screen keeps its old
        // state.
        dialog.adapter.notifyItemChanged(position);
    }
}
