/*
 * Builds the article-stage list for a machine detail screen. Once the activity exists,
 * onActivityCreated creates an ArticleStagesAdapter. It fills the adapter from the inherited
 * lavoriState: the items, the session, the image loader and the state itself. It then stores the
 * adapter in the inherited field and attaches it to the inherited recyclerView.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import unnamed.EntityType;
import unnamed.ItemCallback;
import unnamed.DebugLog;

public class ArticleStagesForMachineDetailFragment extends LavoriListFragment {

  static {
    DebugLog.makeLogTag("ASForMachDetail");
  }

  public ArticleStagesForMachineDetailFragment() {}

  @Override
  public final EntityType getDetailType() {
    return EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL;
  }

  @Override
  public final void onActivityCreated(final Bundle savedInstanceState) {
    // The parent setup runs first; the lines below read lavoriState and recyclerView, which this
    // class does not set.
    super.onActivityCreated(savedInstanceState);
    final EntityType listType;
    final LavoriActivity activity;
    final LavoriActivity.LavoriState state;
    final ArticleStagesAdapter adapter;
    listType = EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL;
    activity = (LavoriActivity) getActivity();
    state = lavoriState;
    adapter = new ArticleStagesAdapter();
    adapter.screenType = listType;
    adapter.activity = activity;
    // listType was just set to ARTICLE_STAGES_FOR_MACHINE_DETAIL, so neither named case matches
    // and items come from state.articleStages.
    switch (listType) {
      case ARTICLE_STAGE_GROUP:
        adapter.items = state.articleStageGroups;
        break;
      case GROUPED_ARTICLE_STAGES:
        adapter.items = state.groupedArticleStages;
        break;
      default:
        adapter.items = state.articleStages;
        break;
    }
    adapter.activityState = state;
    adapter.session = state.session;
    // Images show as the session's view settings say (the adapter checks them per row).
    adapter.imageLoader = state.imageLoader;
    // Both the stage listener and the item callback receive the adapter they serve.
    adapter.stageListener = new StageListener(adapter);
    adapter.actionHandler = new ItemCallback(adapter);
    // The adapter is kept in the inherited field as well as set on the list.
    this.adapter = adapter;
    recyclerView.setAdapter(adapter);
  }

  public ArticleStagesForMachineDetailFragment(final int i) {}
}
