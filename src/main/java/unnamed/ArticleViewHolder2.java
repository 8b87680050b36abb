/*
 * Holds the four text views of one article row, found once by id in the row layout so an adapter
 * can fill them on each bind without searching the view tree again.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class ArticleViewHolder2 extends RecyclerView.ViewHolder {

    public final TextView articleCodeView;
    public final TextView articleDescriptionView;
    public final TextView quantityView;
    public final TextView dummyQuantityView;

    /**
     * Each lookup gives null if the inflated layout lacks that id, and nothing here checks for it.
     */
    public ArticleViewHolder2(View itemView) {
        super(itemView);
        articleCodeView = itemView.findViewById(R.id.articleCodeTV);
        articleDescriptionView = itemView.findViewById(R.id.articleDescriptionTV);
        quantityView = itemView.findViewById(R.id.quantityTV);
        dummyQuantityView = itemView.findViewById(R.id.dummyQuantityTV);
    }
}
