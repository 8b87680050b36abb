package unnamed;

import android.content.res.Resources;

/**
 * Rebases the given theme through {@link Resources.Theme#rebase()}.
 */
public abstract class ThemeRebaser
{
    /**
     * Resources.Theme.rebase() exists only from API 29, so callers must check the SDK level.
     */
    public static void rebaseTheme(Resources.Theme theme)
    {
        theme.rebase();
    }
}
