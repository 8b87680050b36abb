package unnamed;

import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

/**
 * Caches the lot text view for a lot row.
 */
public final class LotViewHolder extends BaseViewHolder {

    public final TextView lotView;

    public LotViewHolder(View view) {
        super(view);
        lotView = (TextView) view.findViewById(R.id.lotTV);
    }
}
