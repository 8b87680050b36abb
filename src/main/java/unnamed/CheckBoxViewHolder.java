/*
 * Holds an item view together with its check box.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxViewHolder {

    public CheckBox checkBox;

    public View itemView;
}
