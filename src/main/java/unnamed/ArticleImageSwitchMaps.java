/*
 * Holds int tables indexed by enum ordinal that map ArticleImageOperation and ViewMode constants
 * to fixed case numbers for switch statements: ARTICLE_IMAGE_GET to 1, ARTICLE_IMAGE_DECODE to 2
 * and NORMAL to 1, with any other ordinal left at 0.
 */
package unnamed;

/**
 * Ordinal lookup tables for switches over {@link ArticleImageOperation} and {@link ViewMode}.
 */
public abstract class
ArticleImageSwitchMaps {
    public static final int[] $SwitchMap$unnamed$ArticleImageOperation = new int[ArticleImageOperation.values().length];
    public static final int[] $SwitchMap$unnamed$ViewMode;

    static {
        // Each store has its own try, so a constant missing at run time (NoSuchFieldError) leaves
        // only its own slot at 0.
        try {
            $SwitchMap$unnamed$ArticleImageOperation[ArticleImageOperation.ARTICLE_IMAGE_GET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleImageOperation[ArticleImageOperation.ARTICLE_IMAGE_DECODE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$ViewMode = new int[ViewMode.values().length];
        try {
            $SwitchMap$unnamed$ViewMode[ViewMode.NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
