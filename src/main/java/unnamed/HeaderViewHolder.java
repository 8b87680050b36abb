/*
 * A RecyclerView holder with title and subtitle views, which the constructor leaves unset for
 * whoever builds it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView subtitleView;

    public HeaderViewHolder(View view) {
        super(view);
    }

}
