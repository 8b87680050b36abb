/*
 * Finds, in the background, the list positions whose article or order id equals targetId, scanning
 * the list that matches the state's view mode while holding the state's lock. In the stage-list
 * modes it collects every match, since one article can appear in several stage rows; the other
 * modes stop at the first match. Group rows are skipped where they exist. Back on the main thread,
 * each position found gets a one-row change with the image-decode payload, so only that part of
 * the row rebinds.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.os.AsyncTask;

import java.util.ArrayList;

import unnamed.ArticleRow;
import unnamed.GroupingMode;
import unnamed.ProductionOrderRow;
import unnamed.ProductionOrderRowType;
import unnamed.StageListItem;
import unnamed.StagePayload;
import unnamed.StageRowType;

public final class PositionSearchTask extends AsyncTask {
  public PositionSearchTask(LavoriActivity.LavoriState lavoriState, int idValue) {
    state = lavoriState;
    targetId = idValue;
  }

  @Override
  public Object doInBackground(Object[] params) {
    Void[] voids = (Void[]) params;
    final ArrayList<Integer> indexes = new ArrayList<>();
    // Holding the lock keeps the lists from changing during the scan; writers must use the same
    // lock for this to hold.
    synchronized (state.lock) {
      int i;
      switch (state.viewMode) {
        case ARTICLES:
          for (i = 0; i < state.articles.size(); i++) {
            ArticleRow row = state.articles.get(i);
            if (row.kind == GroupingMode.ARTICLE_STAGE_GROUP)
              continue;
            if (this.targetId == row.article.id) {
              indexes.add(Integer.valueOf(i));
              break;
            }
          }
          break;
        case PRODUCTION_ORDERS:
          for (i = 0; i < state.productionOrders.size(); i++) {
            ProductionOrderRow row = state.productionOrders.get(i);
            if (row.kind == ProductionOrderRowType.ARTICLE_STAGE_GROUP)
              continue;
            if (this.targetId == row.order.id) {
              indexes.add(Integer.valueOf(i));
              break;
            }
          }
          break;
        case ARTICLE_STAGES:
        case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
        case ARTICLE_STAGE_BARCODE:
          // All matches are kept: article 42 in rows 3 and 7 gives [3, 7].
          for (i = 0; i < state.articleStages.size(); i++) {
            StageListItem stageLI = state.articleStages.get(i);
            if (stageLI.kind == StageRowType.GROUP)
              continue;
            if (this.targetId == stageLI.payload.article.id)
              indexes.add(Integer.valueOf(i));
          }
          break;
        case GROUPED_ARTICLE_STAGES:
          for (i = 0; i < state.groupedArticleStages.size(); i++) {
            StageListItem stageLI = state.groupedArticleStages.get(i);
            if (this.targetId == stageLI.payload.article.id) {
              indexes.add(Integer.valueOf(i));
              break;
            }
          }
          break;
      }
    }
    // View modes with no case return an empty list, so nothing is refreshed.
    return indexes;
  }

  @Override
  public void onPostExecute(Object result) {
    final ArrayList<Integer> indexes = (ArrayList<Integer>) result;
    for (int index : indexes) {
      // The activity and list view are checked again for each index because either may be gone by
      // the time the task finishes; in that case the index is skipped.
      LavoriActivity activity = (LavoriActivity) state.getActivity();
      if (activity != null) {
        LavoriListView listView = activity.listView;
        if (listView != null) {
          RecyclerView.Adapter adapter = ((LavoriListFragment) listView).adapter;
          if (adapter != null)
            adapter.notifyItemRangeChanged(index, 1, StagePayload.ARTICLE_IMAGE_DECODE);
        }
      }
    }
  }

  public final LavoriActivity.LavoriState state;
  public final int targetId;
}
