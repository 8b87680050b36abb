/*
 * Maps a stage card's article views onto the four OrderTextViews slots, so the shared order-name
 * binding fills the article block.
 */
package unnamed;

import android.view.View;

import it.mimedex.iriday.mes.R;

/** The article block of a stage card (R.id.articleRL) for LavoriUtils.bindOrderNames. */
public final class ArticleInfoBinder extends OrderTextViews {
    public ArticleInfoBinder(View view) {
        titleTV = view.findViewById(R.id.articleMainFieldTV);
        subtitleTV = view.findViewById(R.id.articleSecondaryFieldTV);
        titleNumberTV = view.findViewById(R.id.articleMainBaseArticleTV);
        subtitleNumberTV = view.findViewById(R.id.articleSecondaryBaseArticleTV);
    }
}
