/*
 * Handles a stage picked in a form according to the pending action kept on the host activity's
 * headless fragment: a report creates a work record, and a completion completes the article stage.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import it.mimedex.iriday.mes.R;

import unnamed.GroupKey;
import unnamed.StageListItem;

public final class LavoriFormListener {

	public final LavoriActivity host;

	public LavoriFormListener(final LavoriActivity host) {

		this.host = host;
	}

	public final void onFormResult(final StageListItem stage) {

		final LavoriActivity activity = host;

		if (activity.headless.pendingAction != null) {

			final GroupKey groupKey = new GroupKey(stage);

			switch (activity.headless.pendingAction) {
			case REPORT:
				activity.headless.pendingAction = null;

				activity.createWorkRecord(groupKey);
				break;

			case COMPLETION:
				// A stage with state 4 is rejected as already completed; the pending action stays
				// set, so another stage can still be picked.
				if (stage.stage.stateId == 4) {
					UiUtils.showToast(MyApplication.appContext.getString(R.string.reports_fragment_article_stage_already_completed));
				}
				else {
					activity.headless.pendingAction = null;

					activity.adapter.dismiss();
					activity.adapter = null;

					activity.completeArticleStage(groupKey);
				}
				break;

			default:
				break;
			}

		}
	}
}
