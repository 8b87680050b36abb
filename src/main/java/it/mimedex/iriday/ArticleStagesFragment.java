/*
 * Builds the list adapter for the stage list once the host activity exists. It picks which list
 * from the shared lavoriState to show, based on getDetailType. It passes the shared image loader
 * and session, a form listener bound to the activity, and a callback holder. Last, it stores the
 * adapter and attaches it to recyclerView, so both need to be ready when onActivityCreated runs.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import java.util.ArrayList;

import unnamed.EntityType;
import unnamed.CallbackHolder;
import unnamed.DebugLog;

public class ArticleStagesFragment extends LavoriListFragment {

	static {
		DebugLog.makeLogTag("ArtStagesFrg");
	}

	public ArticleStagesFragment() {}

	public ArticleStagesFragment(int i) {}

	@Override
	public EntityType getDetailType() {
		return EntityType.ARTICLE_STAGES;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EntityType listType = getDetailType();
		LavoriActivity lavoriActivity = (LavoriActivity)getActivity();
		LavoriActivity.LavoriState state = lavoriState;

		//Adapter
		ArticleStagesAdapter2 adapter = new ArticleStagesAdapter2();
		adapter.items = new ArrayList<>();
		adapter.imageContext = listType;
		adapter.activity = lavoriActivity;
		// Here getDetailType returns ARTICLE_STAGES, so the default branch is the one taken.
		// Because onActivityCreated is final but getDetailType is not, a subclass can change the
		// list only by overriding getDetailType, which selects the group or grouped-stage lists.
		switch (listType) {
			case ARTICLE_STAGE_GROUP:
				adapter.items = state.articleStageGroups;
				break;
			case GROUPED_ARTICLE_STAGES:
				adapter.items = state.groupedArticleStages;
				break;
			default:
				adapter.items = state.articleStages;
		}
		// The machine the list is shown for (machine activity modes); null means none is selected.
		adapter.orderId = state.selectedMachine == null ? null : state.selectedMachine.id;
		adapter.imageLoader = state.imageLoader;
		adapter.session = state.session;
		adapter.listener = new LavoriFormListener(lavoriActivity);
		adapter.callbacks = new CallbackHolder(adapter);
		this.adapter = adapter;
		recyclerView.setAdapter(adapter);
	}

}
