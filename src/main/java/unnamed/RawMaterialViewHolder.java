/*
 * Adds the text views of a raw material row to the image handling of DetailImageViewHolder. The
 * constructor leaves every added field null until it is assigned.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.IntentLauncher;

/** A raw material row of the DATI tab. */
public final class RawMaterialViewHolder extends DetailImageViewHolder {
    public View mainView;
    public TextView articleCodeTV;
    public TextView modelCodeTV;
    public TextView articleDescriptionTV;
    public TextView quantityLabelTV;

    public RawMaterialViewHolder(View view, IntentLauncher listener, CallbackHolder callback) {
        super(view, listener, callback);
    }
}
