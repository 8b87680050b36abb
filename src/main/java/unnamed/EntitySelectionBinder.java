package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

/**
 * Selected view of the article (mode 0: code and description) or of a store field (mode 1: the
 * store's path label).
 */
public final class EntitySelectionBinder implements SelectionViewBinder {
    public final TextView textView;
    public final int mode;

    public EntitySelectionBinder(View selectedView, int mode) {
        this.textView = selectedView.findViewById(R.id.selectedTV);
        this.mode = mode;
    }

    @Override
    public void bind(Object item) {
        if (mode == 0) {
            StockItem2 article = (StockItem2) item;
            textView.setText(TextUtils.isEmpty(article.articleDescription) ? article.articleCode
                    : article.articleCode + " - " + article.articleDescription);
        } else {
            textView.setText(UiUtils.fromHtml(((StoreLocation) item).label));
        }
    }
}
