/*
 * Looks up the four text views of an article row by id, once, in the constructor, and stores them
 * in fields declared by ArticleFieldsHolder.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class ArticleHolder extends ArticleFieldsHolder {

    public ArticleHolder(View row){
        mainFieldTV = (TextView) row.findViewById(R.id.articleMainFieldTV);
        secondaryFieldTV = (TextView) row.findViewById(R.id.articleSecondaryFieldTV);
        mainBaseArticleTV = (TextView) row.findViewById(R.id.articleMainBaseArticleTV);
        secondaryBaseArticleTV = (TextView) row.findViewById(R.id.articleSecondaryBaseArticleTV);
    }
}
