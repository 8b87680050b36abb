package unnamed;

/** Where a cached article image stands: no file (ABSENT), not decoded yet, being decoded, decoded. */
public enum ImageLoadState {
    ABSENT,
    NOT_LOADED,
    LOADING,
    LOADED
}
