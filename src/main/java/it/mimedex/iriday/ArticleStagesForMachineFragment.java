/*
 * Shows the list of article stages for a machine detail: it reports that topic and, once the
 * activity exists, puts an ArticleStageAdapter built with the hosting LavoriActivity and the
 * inherited list state onto the inherited RecyclerView.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import unnamed.DebugLog;
import unnamed.EntityType;

public class ArticleStagesForMachineFragment extends TopicListFragment {

	static {
		DebugLog.makeLogTag("ASForMachDetail");
	}

	@Override
	public final EntityType getTopic() {
		return EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Imposta adapter lista
		adapter = new ArticleStageAdapter(EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL, (LavoriActivity)getActivity(), listState);
		recyclerView.setAdapter(adapter);
	}
}
