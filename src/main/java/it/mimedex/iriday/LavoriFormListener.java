package it.mimedex.iriday;

import unnamed.UiUtils;
import it.mimedex.iriday.mes.R;

import unnamed.GroupKey;
import unnamed.StageListItem;
import unnamed.StageSelectionListener;

public final class LavoriFormListener implements StageSelectionListener {

	public final LavoriController host;

	public LavoriFormListener(final LavoriController host) {

		this.host = host;
	}

	/**
	 * Does nothing without a pending action. For a completion, a stage with status 4 only shows a
	 * message. The pending action and the dialog are kept, so another stage can be picked.
	 */
	public final void onFormResult(final StageListItem stage) {

		final LavoriActivity activity = host.activity;

		if (activity.headless.pendingAction != null) {

			final GroupKey groupKey = new GroupKey(stage);

			switch (activity.headless.pendingAction) {
			case REPORT:
				activity.headless.pendingAction = null;

				activity.startReport(groupKey);
				break;

			case COMPLETION:
				if (stage.articleStage.status == 4) {
					UiUtils.showToast(MyApplication.appContext.getString(R.string.reports_fragment_article_stage_already_completed));
				}
				else {
					activity.headless.pendingAction = null;

					activity.stageDialog.dismiss();
					// The reference is dropped once the dialog is dismissed.
					activity.stageDialog = null;

					activity.startCompletion(groupKey);
				}
				break;

			default:
				break;
			}

		}
	}
}
