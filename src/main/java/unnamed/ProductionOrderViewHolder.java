/*
 * Holds the views of one production-order row in a RecyclerView and sets up its rejected-quantity
 * section once, in the constructor. The StageCoverage carried in the form state decides that
 * setup. With no rejected rows, the section is hidden. In expanded group mode, one quantity input
 * is inflated per rejected row, and each input is keyed by its causal id and watched by a
 * QuantityWatcher. Clicking the section flips the expansion of the item at this holder's position,
 * using the adapter reached through the controller holder, and then asks for only that item to be
 * refreshed.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import it.mimedex.iriday.ScaricaPezziDialogFragment;
import it.mimedex.iriday.ScaricaPzAdapter;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class ProductionOrderViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {

  public final TextView productionOrderLabel;
  public final TextView productionOrderSubLabel;
  public final TextView articleLabel;
  public final TextView articleSubLabel;
  public final TextView stageLabel;
  public final TextView progressLabel;
  public final View errorIcon;
  public final LinearLayout causalsLayout;
  /**
   * Filled only in expanded mode and keyed by causal id, because SparseArray.put replaces the
   * entry when two rows share an id.
   */
  public final SparseArray<EditText> editTexts = new SparseArray<>();
  public final TextView totalRejectedLabel;
  public final TextView unitCodeLabel;
  /**
   * Kept in the same order as the rejected rows, one view per inflated row.
   */
  public final ArrayList<TextView> unitCodeViews = new ArrayList<>();
  public final TextView multipliedProducedLabel;
  public final TextView multiplierLabel;
  public final View articleLayout;
  public final View horizontalDivider;
  /**
   * Uses the same keys as editTexts, so each causal id maps to both its input and its watcher.
   */
  public final SparseArray<TextWatcher> quantityWatchers = new SparseArray<>();
  /**
   * onClick casts its target to ScaricaPzAdapter to reach the shared form state.
   */
  public final QuizResultHolder controllerHolder;
  public final ScaricaPezziDialogFragment callbacks;

  public ProductionOrderViewHolder(View view, GroupMode groupMode, boolean hideUnitAmount, FormState groupingScheme,
                            QuizResultHolder controller,
                            ScaricaPezziDialogFragment callbacks) {
    super(view);
    controllerHolder = controller;
    this.callbacks = callbacks;
    productionOrderLabel = (TextView) view.findViewById(R.id.productionOrderLabelTV);
    productionOrderSubLabel = (TextView) view.findViewById(R.id.productionOrderLabelSubTV);
    articleLayout = view.findViewById(R.id.articleLL);
    articleLabel = (TextView) view.findViewById(R.id.articleLabelTV);
    articleSubLabel = (TextView) view.findViewById(R.id.articleLabelSubTV);
    stageLabel = (TextView) view.findViewById(R.id.stageLabelTV);
    progressLabel = (TextView) view.findViewById(R.id.progressTV);
    View rejectedQuantityLayout = view.findViewById(R.id.rejectedQuantityLL);
    errorIcon = view.findViewById(R.id.errorIV);
    causalsLayout = (LinearLayout) view.findViewById(R.id.causalsLL);
    totalRejectedLabel = (TextView) view.findViewById(R.id.totalRejectedTV);
    unitCodeLabel = (TextView) view.findViewById(R.id.unitCodeTV);
    multipliedProducedLabel = (TextView) view.findViewById(R.id.multipliedProducedTV);
    multiplierLabel = (TextView) view.findViewById(R.id.multiplierTV);
    // Hides both labels together; when the flag is false, their visibility stays as the layout
    // defines it.
    if (hideUnitAmount) {
      multipliedProducedLabel.setVisibility(View.GONE);
      multiplierLabel.setVisibility(View.GONE);
    }
    horizontalDivider = view.findViewById(R.id.horizontal_divider);

    // The grouping scheme's extra must be a StageCoverage, or this cast throws ClassCastException.
    StageCoverage stageCoverage = (StageCoverage) groupingScheme.extra;

    // With no rejected rows, the section is hidden and no click listener is set, so onClick can't
    // be reached from it. The guideline then moves from 0.45 to 0.6 of the width.
    if (stageCoverage.rejectedRows.isEmpty()) {
      rejectedQuantityLayout.setVisibility(View.GONE);
      final Guideline guideline = (Guideline) view.findViewById(R.id.vertical_guideline_1);
      guideline.setGuidelinePercent(0.6f);
    } else {
      rejectedQuantityLayout.setOnClickListener(this);
      final Guideline guideline = (Guideline) view.findViewById(R.id.vertical_guideline_1);
      guideline.setGuidelinePercent(0.45f);
    }

    final LayoutInflater inflater = LayoutInflater.from(view.getContext());
    // The group mode is read only here, so the input rows reflect the mode at construction time.
    if (groupMode == GroupMode.GROUPED_ARTICLE_STAGE_EXPANDED) {
      for (int i = 0; i < stageCoverage.rejectedRows.size(); ++i) {
        final RejectedRow row =
            stageCoverage.rejectedRows.get(i);
        // Inflated with attachToRoot false so the returned view is the row itself, which is then
        // added explicitly.
        final LinearLayout rowView = (LinearLayout) inflater.inflate(
            R.layout.dialog_fragment_scarica_pezzi_grouped_rejected_row, causalsLayout, false);
        causalsLayout.addView(rowView);
        TextView labelTV = (TextView) rowView.findViewById(R.id.labelTV);
        labelTV.setText(row.label);
        final int causalId = row.causalId;
        final TextView unitCodeView = (TextView) rowView.findViewById(R.id.unitCodeTV);
        unitCodeViews.add(unitCodeView);
        final EditText editText = (EditText) rowView.findViewById(R.id.quantityET);
        editTexts.put(causalId, editText);
        // Every watcher shares the same total label and error icon, so all the inputs update one
        // total.
        final QuantityWatcher watcher =
            new QuantityWatcher(
                editText, totalRejectedLabel, errorIcon, groupingScheme, callbacks);
        quantityWatchers.put(causalId, watcher);
        editText.addTextChangedListener(watcher);
        // Only the last row gets the Done action; with 3 rows, index 2 gets it, and the earlier
        // rows keep their default action.
        if (i == stageCoverage.rejectedRows.size() - 1) {
          editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
      }
      view.findViewById(R.id.causalsConnectorView).setVisibility(View.VISIBLE);
      causalsLayout.setVisibility(View.VISIBLE);
    }
    else {
      view.findViewById(R.id.causalsConnectorView).setVisibility(View.GONE);
      causalsLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onClick(View etUnitAmount) {
    int position = getAdapterPosition();
    callbacks.onGroupToggled();
    ScaricaPzAdapter adapter = (ScaricaPzAdapter)controllerHolder.target;
    FormState formState = adapter.formState;

    StageCoverage stageCoverage = (StageCoverage) formState.extra;
    // The adapter position indexes groupedItems directly, so that list must line up with the
    // adapter's item order.
    GroupedItem groupedItem = stageCoverage.groupedItems.get(position);
    // For example, expanded true becomes false and the mode becomes COLLAPSED; false becomes true
    // and the mode becomes EXPANDED.
    boolean currentlyExpanded = groupedItem.group.expanded;
    groupedItem.group.expanded = !currentlyExpanded;
    groupedItem.mode =
        currentlyExpanded ? GroupMode.GROUPED_ARTICLE_STAGE_COLLAPSED :
            GroupMode.GROUPED_ARTICLE_STAGE_EXPANDED;
    // A range of one item with a null payload refreshes only this row.
    adapter.observable.notifyItemRangeChanged(position, 1, null);
  }
}
