/*
 * Adds the text and marker views of a header row to DetailImageViewHolder, which gets the view,
 * launcher and callback. Only the link icon is looked up here; the other fields are assigned from
 * outside.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.IntentLauncher;
import it.mimedex.iriday.mes.R;

/** A HEADER row of the DATI tab (order, production order, article, stage). */
public final class HeaderViewHolder2 extends DetailImageViewHolder {
    public ImageView articleStageColorIV;
    public TextView chiaveTV;
    public TextView valoreTV;
    public TextView extraTV;
    public TextView descriptionTV;
    public View reworkIV;
    public final View linkView;

    public HeaderViewHolder2(View view, IntentLauncher listener, CallbackHolder callback) {
        super(view, listener, callback);
        linkView = view.findViewById(R.id.linkIV);
    }
}
