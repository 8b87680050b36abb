package unnamed;

/**
 * Modalità di scansione barcode.
 */
public enum ScanMode {
    NORMAL,
    SCAN_CODE,
    BARCODE_PATTERN,
}// SCAN MODE
