/*
 * Holds the views of one deferred-report row and forwards plain and long clicks to the
 * ReportRowListener. It passes itself and the clicked view, so the listener can tell the row and
 * the button apart. The view type is stored as a final field at construction.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ReportRowListener;

/** One row of the deferred-report list (ReportsAdapter): its views; clicks go to the listener. */
public final class ReportRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public View mainLayout, imageLayout, customIdRow, quantityRow, customerRow;
    public ImageView articleImage, supervisedCheck, editMachineButton, editDurationButton, notEditableIcon;
    public ImageView editCustomIdButton, editQuantityButton, completionCheck, editNoteButton;
    public TextView articleStageText, machineText, durationText, customIdText, quantityLabel, quantityText;
    public TextView noteText, customerText, productionOrderText, articleText, articleStageGroupText;
    public TableRow machineRow, supervisedRow;
    public ReportRowListener listener;
    /** the view type (ReportsAdapter.RowType ordinal) this holder was built for */
    public final int itemViewType;

    public ReportRowHolder(View view, int itemViewType) {
        super(view);
        this.itemViewType = itemViewType;
    }

    @Override
    public void onClick(View view) {
        // listener must be assigned before the first click, otherwise this throws a
        // NullPointerException.
        listener.onClick(this, view);
    }

    @Override
    public boolean onLongClick(View view) {
        // The listener's answer decides whether the long click is consumed.
        return listener.onLongClick(this, view);
    }
}
