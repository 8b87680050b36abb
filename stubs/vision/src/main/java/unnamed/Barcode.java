// Stand-in for Play services vision (not served): one code found in a camera frame.
package unnamed;

import android.graphics.Rect;

public final class Barcode {
    // format flags as in the vision API (BarcodeOptions.formats is a mask of them)
    public static final int CODE_128 = 1, CODE_39 = 2, CODE_93 = 4, CODABAR = 8, DATA_MATRIX = 16,
            EAN_13 = 32, EAN_8 = 64, ITF = 128, QR_CODE = 256, UPC_A = 512, UPC_E = 1024,
            PDF417 = 2048, AZTEC = 4096;

    public int format;
    public String value;
    /** In frame pixels. */
    public Rect boundingBox;
}
