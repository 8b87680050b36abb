/*
 * Reacts to a document loaded for the article stage adapter by carrying out the action pending in
 * the shared LavoriState. The document is wrapped in an ArticleStageItem and shown as a report, or
 * as a completion after closing the completion dialog.
 */
package it.mimedex.iriday;

import it.mimedex.iriday.mes.R;

import unnamed.ArticleStageItem;
import unnamed.JobListListener;
import unnamed.SessionItem;
import unnamed.UiUtils;

public final class ReportCompletionListener implements JobListListener {

    public final ArticleStageAdapter owner;

    public ReportCompletionListener(ArticleStageAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void handleDocument(SessionItem doc) {
        ArticleStageAdapter adapter = owner;
        LavoriActivity activity = adapter.activity;
        LavoriActivity.LavoriState state = adapter.state;
        // With no pending action the document is ignored.
        if (state.pendingAction == null) return;
        ArticleStageItem article = new ArticleStageItem(doc);
        switch (state.pendingAction) {
            case REPORT:
                state.pendingAction = null;
                activity.showReport(article);
                break;
            case COMPLETION:
                // A status of 4 only shows the already-completed toast; pendingAction and the
                // dialog are kept, so a later document can still be completed.
                if (doc.entry.status == 4) {
                    UiUtils.showToast(
                            MyApplication.appContext
                                    .getString(R.string.reports_fragment_article_stage_already_completed));
                    break;
                }
                // Cleared before showing, so a repeated callback does nothing; completionDialog
                // must be non-null here.
                state.pendingAction = null;
                activity.completionDialog.dismiss();
                activity.completionDialog = null;
                activity.showCompletion(article);
                break;
        }
    }

}
