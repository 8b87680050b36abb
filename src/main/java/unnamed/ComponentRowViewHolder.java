/*
 * Holds the views of one component row of the COMPONENTI tab and passes the listener and callback
 * unchanged to ItemViewHolder3.
 */
package unnamed;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/** Holder of a component row of the COMPONENTI tab. */
public final class ComponentRowViewHolder extends ItemViewHolder3 {
    public View rootView;
    public TextView relativeQuantityView;
    public TableLayout declaredQuantitiesView;
    public TableRow rejectedByParentRow;
    public TextView rejectedQuantityView;
    public TextView rejectedUnitView;

    /**
     * The view fields stay null here until the code that builds the holder assigns them.
     */
    public ComponentRowViewHolder(View view, CallbackHolder listener, ItemCallback callback) {
        super(view, listener, callback);
    }
}
