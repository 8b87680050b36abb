package unnamed;

import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class ContentViewHolder extends BaseViewHolder {
    public final TextView contentView;

    public ContentViewHolder(View view) {
        super(view);
        // contentView is null when the layout has no contentTV view.
        contentView = view.findViewById(R.id.contentTV);
    }
}
