/*
 * Adds a public rowView slot to RowHolder; construction passes straight to RowHolder's
 * constructor.
 */
package unnamed;

import android.view.View;

public final class BaseRowHolder extends RowHolder
{
    public View rowView;

    public BaseRowHolder(View containerView, RowListener listener)
    {
        super(containerView, listener);
    }
}
