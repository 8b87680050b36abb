package unnamed;

import android.view.View;

/**
 * Lets a caller replace the insets passed to a view with its own result.
 */
public interface WindowInsetsListener {
    ViewInsets applyInsets(View v, ViewInsets insets);
}
