/*
 * Encodes a string once into a ZXing module matrix, then scales that matrix into an Android Bitmap
 * that fits a requested box. The matrix built by the constructor is reused by every toBitmap call.
 * Whole-number multipliers turn each module into a block of identical pixels, with separate rules
 * for linear and two-dimensional formats.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import it.mimedex.iriday.ErrorLogger;

/**
 * Barcode-specific {@code toBitmap()} helper, based on ZXing.
 */
public final class BarcodeBitmapRenderer {

    public final BarcodeFormat barcode;

    public final BitMatrix bitMatrix;

    static {
        DebugLog.makeLogTag("ZxingWrapper");
    }

    public BarcodeBitmapRenderer(BarcodeFormat barcode, String data) throws BarcodeException {
        this.barcode = barcode;
        com.google.zxing.BarcodeFormat format = barcode.getZxingBarcodeFormat();
        try {
            // Width and height 0 ask ZXing for its smallest matrix, since scaling happens later in
            // toBitmap. Any encoder failure is logged, then rethrown as a BarcodeException of type
            // LIBRARY_EXCPETION.
            this.bitMatrix = new MultiFormatWriter()
                    .encode(data, format, 0, 0);
        } catch (Exception e) {
            ErrorLogger.saveException(e, true);
            throw new BarcodeException(BarcodeErrorType.LIBRARY_EXCPETION, "Zxing: " + e.getMessage());
        }
    }

    public Bitmap toBitmap(final int width, final int height) throws BarcodeException {
        final BitMatrix matrix = bitMatrix;

        final int inputWidth = matrix.getWidth();
        final int inputHeight = matrix.getHeight();

        // Check if the given size is large enough
        if (inputWidth > width || inputHeight > height) {
            throw new BarcodeException(BarcodeErrorType.NOT_ENOUGH_SPACE, BarcodeErrorType.NOT_ENOUGH_SPACE.toString());
        }

        int multX = 0;
        int multY = 0;

        // Multiplier for width
        if (barcode.is1D()) {
            // Linear codes take the largest whole horizontal factor, capped at 4, and repeat each
            // matrix row height times. A 67-module code gets 300/67 = 4 in 300 px, and 500/67 = 7
            // capped to 4 in 500 px, so the bitmap can be narrower than width.
            multX = width / inputWidth;
            if (multX > 4) {
                multX = 4;
            }
            multY = height;
        } else {
            // Fullscreen algorithm: takes the smaller ratio between width/height

            double ratioWidth = ((double) width) / height;
            double ratioInputBarcode = ((double) inputWidth) / inputHeight;

            // Uniform scaling by the limiting side: for a 600x400 box and a 25x25 matrix, 1.5 >
            // 1.0, so the factor is 400/25 = 16 and the bitmap is 400x400.
            if (ratioWidth > ratioInputBarcode) {
                multX = multY = (height / inputHeight);
            } else {
                multX = multY = (width / inputWidth);
            }
        }

        int finalWidth = inputWidth * multX;
        int finalHeight = inputHeight * multY;
        int[] pixels = new int[finalWidth * finalHeight];

        // Actually create the bitmap with ARGB hex format
        int blackPixel = 0xff000000;
        int whitePixel = 0xffffffff;
        int counter = 0;

        // Each matrix row is written multY times and each module multX times; matrix.get takes (x,
        // y), so k is the column.
        for (int i = 0; i < inputHeight; ++i) {
            for (int j = 0; j < multY; j++) {
                for (int k = 0; k < inputWidth; ++k) {
                    for (int l = 0; l < multX; l++) {
                        pixels[counter++] = matrix.get(k, i) ? blackPixel
                                : whitePixel;
                    }
                }
            }
        }

        return Bitmap.createBitmap(pixels, finalWidth, finalHeight, Bitmap.Config.RGB_565);
    }

}
