package unnamed;

/*
 * Modalità di input
 */
public enum InputMode2 {
    /**
     * Input modes; switches and any stored ordinals depend on this order.
     */
    NORMAL,
    SCAN_CODE,
    BARCODE_PATTERN
}
