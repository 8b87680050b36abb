/*
 * Caches one list row's article-code text view, looked up once by id when the holder is built.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class ArticleViewHolder extends RecyclerView.ViewHolder {
    public final TextView articleCodeText;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        this.articleCodeText = (TextView) itemView.findViewById(R.id.articleCodeTV);
    }
}
