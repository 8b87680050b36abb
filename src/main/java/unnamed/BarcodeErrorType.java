package unnamed;

/**
 * Why a code could not be drawn.
 */
public enum BarcodeErrorType {
    LIBRARY_EXCPETION,
    NOT_ENOUGH_SPACE
}
