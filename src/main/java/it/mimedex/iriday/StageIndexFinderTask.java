/*
 * Finds, off the main thread, the list positions whose item id equals stageIndex in whichever list
 * the activity state currently shows, then asks the visible list adapter to rebind just those rows
 * with an image-decode payload. The scan holds state.lock so the lists cannot change under it. The
 * rebind runs on the UI thread and is skipped when the state fragment has no activity or the
 * content list has no adapter.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.app.Fragment;
import android.os.AsyncTask;

import java.util.ArrayList;

import unnamed.ArticleRow;
import unnamed.GroupKind;
import unnamed.GroupingMode;
import unnamed.SessionItem;
import unnamed.StagePair;
import unnamed.StageType;
import unnamed.UpdatePayload;

public final class StageIndexFinderTask extends AsyncTask<Void, Void, ArrayList<Integer>> {
    public final LavoriActivity.LavoriState state;
    /**
     * Compared against item ids, not used as a list position.
     */
    public final int stageIndex;

    public StageIndexFinderTask(LavoriActivity.LavoriState state, int stageIndex) {
        this.state = state;
        this.stageIndex = stageIndex;
    }

    @Override
    public final ArrayList<Integer> doInBackground(Void... params)
    {
        int i;

        ArrayList<Integer> result = new ArrayList<>();
        synchronized (state.lock) {
            switch (state.listMode) {
                case PRODUCTION_ORDERS:
                    for (i = 0; i < state.productionOrderItems.size(); i++) {
                        StagePair pair = (StagePair) state.productionOrderItems.get(i);
                        // Group rows are skipped and the loop stops at the first match.
                        if (pair.stage != StageType.ARTICLE_STAGE_GROUP && stageIndex == pair.item.id) {
                            result.add(i);
                            break;
                        }
                    }
                    break;
                case GROUPED_ARTICLE_STAGES:
                    for (i = 0; i < state.groupedArticleStageItems.size(); i++) {
                        SessionItem item = (SessionItem) state.groupedArticleStageItems.get(i);
                        if (stageIndex == item.entry.stage.id) {
                            result.add(i);
                            break;
                        }
                    }
                    break;
                // These three modes collect every matching non-group row, so one id can yield
                // several positions; the other modes give at most one.
                case ARTICLE_STAGES:
                case ARTICLE_STAGE_BARCODE:
                case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
                    for (i = 0; i < state.articleStageItems.size(); i++) {
                        SessionItem item = (SessionItem) state.articleStageItems.get(i);
                        if (item.key != GroupKind.GROUP && stageIndex == item.entry.stage.id) {
                            result.add(i);
                        }
                    }
                    break;
                case ARTICLES:
                    for (i = 0; i < state.articleItems.size(); i++) {
                        ArticleRow row = (ArticleRow) state.articleItems.get(i);
                        if (row.mode != GroupingMode.ARTICLE_STAGE_GROUP && stageIndex == row.item.id) {
                            result.add(i);
                            break;
                        }
                    }
                    break;
                // Any other mode returns an empty list, so onPostExecute does nothing.
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public final void onPostExecute(ArrayList<Integer> indexes) {
        for (int index: indexes) {
            // The headless state is itself a fragment; its activity is null once detached, and
            // this is checked for each index.
            Fragment fragment = state;
            if (fragment.getActivity() != null) {
                ContentFragment adapter = ((LavoriActivity)fragment.getActivity()).contentFragment;
                if (adapter != null) {
                    ListContentFragment adapter2 = (ListContentFragment)adapter;
                    RecyclerView.Adapter adapter3 = adapter2.listAdapter;
                    if (adapter3 != null) {
                        // A range of one item with a payload lets the adapter update just the
                        // image part of each row instead of a full rebind.
                        adapter3.notifyItemRangeChanged(index, 1, UpdatePayload.ARTICLE_IMAGE_DECODE);
                    }
                }
            }
        }
    }
}
