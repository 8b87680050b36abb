/*
 * Routes a tapped article stage to the action that the activity's headless fragment has pending. A
 * report opens straight away, while a completion opens only when the stage is not already
 * completed.
 */
package it.mimedex.iriday;

import it.mimedex.iriday.mes.R;

import unnamed.ArticleStageItem;
import unnamed.ArticleStageListener;
import unnamed.SessionItem;
import unnamed.UiUtils;

public final class ArticleStageActionHandler implements ArticleStageListener {

    public final ArtStagesAdapter host;

    public ArticleStageActionHandler(final ArtStagesAdapter host) {
        this.host = host;
    }

    @Override
    public final void handleArticleStage( SessionItem articleStageItem ) {
        LavoriActivity activity = host.activity;
        // With no pending action the tap is ignored.
        if( activity.headless.pendingAction != null ) {
            ArticleStageItem item = new ArticleStageItem( articleStageItem );
            switch( activity.headless.pendingAction ) {
                case REPORT:
                    // Clearing the pending action before opening makes it single-use, so a later
                    // tap does nothing.
                    activity.headless.pendingAction = null;
                    activity.openReport( item );
                    break;

                case COMPLETION:
                    // status 4: the article stage is already completed
                    if( articleStageItem.entry.status == 4 ) {
                        // The pending action stays set, so the user can tap a different stage.
                        UiUtils.showToast( MyApplication.appContext.getString( R.string.reports_fragment_article_stage_already_completed ) );
                    } else {
                        activity.headless.pendingAction = null;
                        // The dialog field must be non-null here, because dismiss is called on it
                        // without a check.
                        activity.dialog.dismiss();
                        activity.dialog = null;
                        activity.openCompletion( item );
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
