/*
 * Each constant pairs a ZXing format with whether it is a linear (one-dimensional) code and an
 * optional length limit. The three getters only return these final fields, so the table cannot
 * change at run time and needs no lookup.
 */
package unnamed;

/**
 * Code symbologies the app can draw, with the ZXing format that encodes each.
 */
public enum BarcodeFormat {
    /**
     * AZTEC, DATA_MATRIX, PDF_417 and QR_CODE are the two-dimensional codes (false); all the
     * others are linear.
     */
    AZTEC(com.google.zxing.BarcodeFormat.AZTEC, false, null),
    CODABAR(com.google.zxing.BarcodeFormat.CODABAR, true, null),
    CODE_39(com.google.zxing.BarcodeFormat.CODE_39, true, null),
    CODE_93(com.google.zxing.BarcodeFormat.CODE_93, true, null),
    CODE_128(com.google.zxing.BarcodeFormat.CODE_128, true, null),
    DATA_MATRIX(com.google.zxing.BarcodeFormat.DATA_MATRIX, false, null),
    /**
     * Only EAN_8, EAN_13, UPC_A and UPC_E carry a length limit; every other symbology leaves
     * maxLength null.
     */
    EAN_8(com.google.zxing.BarcodeFormat.EAN_8, true, 8),
    EAN_13(com.google.zxing.BarcodeFormat.EAN_13, true, 13),
    ITF(com.google.zxing.BarcodeFormat.ITF, true, null),
    PDF_417(com.google.zxing.BarcodeFormat.PDF_417, false, null),
    QR_CODE(com.google.zxing.BarcodeFormat.QR_CODE, false, null),
    UPC_A(com.google.zxing.BarcodeFormat.UPC_A, true, 12),
    UPC_E(com.google.zxing.BarcodeFormat.UPC_E, true, 8);

    public final com.google.zxing.BarcodeFormat zxingFormat;
    public final boolean oneDimensional;
    /** Longest value the symbology holds (check digit included), or null when unbounded here. */
    public final Integer maxLength;

    BarcodeFormat(com.google.zxing.BarcodeFormat zxingFormat, boolean oneDimensional, Integer maxLength) {
        this.zxingFormat = zxingFormat;
        this.oneDimensional = oneDimensional;
        this.maxLength = maxLength;
    }

    public com.google.zxing.BarcodeFormat getZxingBarcodeFormat() {
        return zxingFormat;
    }

    public boolean is1D() {
        return oneDimensional;
    }

    /**
     * Returns null for the symbologies without a limit, so a caller must check before unboxing or
     * comparing it to a length.
     */
    public Integer getMaxLenght() {
        return maxLength;
    }
}
