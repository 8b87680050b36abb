package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import it.mimedex.iriday.MyApplication;

/**
 * Edge-to-edge display: when the general setting allows it (from API 30), screens draw under the
 * system bars and pad their top bars and lists by the bars' insets.
 */
public abstract class ColorIds {
    // Read by callers only to load this class.
    public static int value;

    public static boolean isEdgeToEdge() {
        return Build.VERSION.SDK_INT >= 30
                && PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("generalSettingsEdgeToEdgeEnabled", true);
    }

    public static void configureWindow(Window window) {
        if (isEdgeToEdge()) {
            WindowInsetsHelper.setDecorFitsSystemWindows(window, false);
        }
    }

    /** A bar at the top of the screen: its padding grows by the status bar and the side insets. */
    public static void applyWindowInsets(View view) {
        if (view != null && isEdgeToEdge()) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new PaddingState(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom(), PaddingState.TOP));
            requestInsets(view);
        }
    }

    /** A list or panel reaching the bottom: it scrolls under the navigation bar, padded by it. */
    public static void applyInsets(View view) {
        if (view != null && isEdgeToEdge()) {
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipToPadding(false);
            }
            ViewCompat.setOnApplyWindowInsetsListener(view, new PaddingState(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom(), PaddingState.BOTTOM));
            requestInsets(view);
        }
    }

    /** A floating button near the bottom: its margins grow by the navigation bar. */
    public static void applyBottomInsetMargin(View view) {
        if (view != null && isEdgeToEdge() && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsHolder(lp.rightMargin, lp.bottomMargin, (byte) 0));
            requestInsets(view);
        }
    }

    public static void requestInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}
