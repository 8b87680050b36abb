/*
 * An item holder that adds a root view and a title view, which the constructor leaves unset for
 * the caller to fill.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

public final class DetailViewHolder extends ItemViewHolder3 {

    public View rootView;

    public TextView titleView;

    public DetailViewHolder(View view, CallbackHolder listener, ItemCallback callback) {
        super(view, listener, callback);
    }

}
