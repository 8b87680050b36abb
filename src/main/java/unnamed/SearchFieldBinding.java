/*
 * Groups a search field's presenter, view and text input, all assigned after construction.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

public final class SearchFieldBinding {
    public PrintField presenter;
    public View view;
    public EditText input;
}
