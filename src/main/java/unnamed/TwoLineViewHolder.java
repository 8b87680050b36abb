/*
 * Looks up the two text lines and three icon views of a list row once, so binding code reads
 * fields instead of repeating findViewById. Four of the ids are platform ids; the edit-query icon
 * uses the app's own resource id.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class TwoLineViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;

    public final ImageView primaryIcon;
    public final ImageView secondaryIcon;
    public final ImageView editQueryIcon;

    public TwoLineViewHolder(View view) {
        titleView = view.findViewById(android.R.id.text1);
        subtitleView = view.findViewById(android.R.id.text2);

        primaryIcon = view.findViewById(android.R.id.icon1);
        secondaryIcon = view.findViewById(android.R.id.icon2);
        editQueryIcon = view.findViewById(R.id.edit_query);
    }
}
