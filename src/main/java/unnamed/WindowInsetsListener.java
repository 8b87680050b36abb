/*
 * Callback that takes a view and its insets and returns the insets to use.
 */
package unnamed;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

public interface WindowInsetsListener {
    WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets);
}
