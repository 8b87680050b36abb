package it.mimedex.iriday;

import unnamed.GroupKey;
import unnamed.StageListItem;

/** The machine detail's stage cards (ArticleStagesAdapter) as their holders see them: the adapter, and the deferred report a tapped card takes. */
public final class StageListener {
    public final ArticleStagesAdapter adapter;

    public StageListener(ArticleStagesAdapter adapter) {
        this.adapter = adapter;
    }

    /** In deferred report insert mode a tapped card takes the pending report or completion (as LavoriFormListener does for the work lists). */
    public void insertDeferredReport(StageListItem item) {
        new LavoriFormListener(adapter.activity).onFormResult(item);
    }
}
