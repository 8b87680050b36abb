package unnamed;

/**
 * Whether a store lookup picks a store by itself: never, when it is the only one, or the article's
 * default store (always, or only when it holds stock).
 */
public enum DefaultStoreMode {
    NO,
    SINGLE_CHOICE,
    DEFAULT_STORE_ALWAYS,
    DEFAULT_STORE_IF_VALID
}
