package it.mimedex.iriday;

import android.os.Bundle;

import unnamed.EntityType;
import unnamed.ItemCallback;
import unnamed.DebugLog;

/**
 * Stage list for the machine detail. The adapter is wired to lavoriState when the activity is
 * created.
 */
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
    super.onActivityCreated(savedInstanceState);
    final EntityType listType;
    final LavoriActivity activity;
    final LavoriActivity.LavoriState state;
    final ArticleStagesAdapter adapter;
    listType = EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL;
    activity = (LavoriActivity) getActivity();
    state = lavoriState;
    adapter = new ArticleStagesAdapter();
    adapter.listType = listType;
    adapter.activity = activity;
    // With listType fixed above, this switch always takes the default branch, so
    // state.articleStages is listed.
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
    adapter.state = state;
    adapter.listOptions = state.listOptions;
    final ArticleImageConfig imageConfig = state.imageConfig;
    adapter.imageConfig = imageConfig;
    // Images show only when a source exists and the settings enable them.
    adapter.showImages = imageConfig.source != null && imageConfig.settings.enabled;
    adapter.rowListener = new ArticleStagesRowListener(adapter);
    adapter.itemCallback = new ItemCallback(adapter);
    this.adapter = adapter;
    recyclerView.setAdapter(adapter);
  }

  public ArticleStagesForMachineDetailFragment(final int i) {}
}
