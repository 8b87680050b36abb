/*
 * View holder that passes the fixed code 14 to ItemClickHandler.
 */
package unnamed;

import android.view.View;

public class ItemViewHolder4 extends ItemClickHandler {

    public ItemViewHolder4(View itemView) {

        super(14);
    }
}
