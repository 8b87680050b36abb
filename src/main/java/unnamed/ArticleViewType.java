package unnamed;

public enum ArticleViewType {

    ARTICLE, ARTICLE_STAGE;

    /**
     * Chooses row type from the current layout type.
     */
    public static ArticleViewType get() {
        // only the layout type with ordinal 3 shows plain articles
        if (LayoutType.getLayoutType().ordinal() != 3) {
            return ARTICLE_STAGE;
        }
        return ARTICLE;
    }
}
