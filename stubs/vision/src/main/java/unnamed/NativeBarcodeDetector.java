// Stand-in for Play services vision's native barcode detector (not served): decodes the luminance
// plane of an NV21 camera frame with ZXing (com.google.zxing:core).
package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes the luminance plane of an NV21 frame with ZXing. Unlike the library's native detector,
 * this stub yields at most one code per frame.
 */
public final class NativeBarcodeDetector {
    private static final int[] FLAGS = {Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR,
            Barcode.DATA_MATRIX, Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE, Barcode.UPC_A,
            Barcode.UPC_E, Barcode.PDF417, Barcode.AZTEC};
    private static final com.google.zxing.BarcodeFormat[] ZXING = {com.google.zxing.BarcodeFormat.CODE_128,
            com.google.zxing.BarcodeFormat.CODE_39, com.google.zxing.BarcodeFormat.CODE_93,
            com.google.zxing.BarcodeFormat.CODABAR, com.google.zxing.BarcodeFormat.DATA_MATRIX,
            com.google.zxing.BarcodeFormat.EAN_13, com.google.zxing.BarcodeFormat.EAN_8,
            com.google.zxing.BarcodeFormat.ITF, com.google.zxing.BarcodeFormat.QR_CODE,
            com.google.zxing.BarcodeFormat.UPC_A, com.google.zxing.BarcodeFormat.UPC_E,
            com.google.zxing.BarcodeFormat.PDF_417, com.google.zxing.BarcodeFormat.AZTEC};

    private final MultiFormatReader reader = new MultiFormatReader();

    public NativeBarcodeDetector(Context context, BarcodeOptions options) {
        List<com.google.zxing.BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < FLAGS.length; i++) {
            if (options.formats == 0 || (options.formats & FLAGS[i]) != 0) formats.add(ZXING[i]);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** The decoder; never null, as ZXing needs no download. */
    public Object getNativeHandle() {
        return reader;
    }

    /** Returns the code found in the frame, or null. */
    public synchronized Barcode detect(Frame frame) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame.data, frame.width, frame.height,
                0, 0, frame.width, frame.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
        Barcode barcode = new Barcode();
        barcode.value = result.getText();
        for (int i = 0; i < ZXING.length; i++) {
            if (ZXING[i] == result.getBarcodeFormat()) barcode.format = FLAGS[i];
        }
        Rect box = null;
        for (ResultPoint p : result.getResultPoints()) {
            if (p == null) continue;
            int x = (int) p.getX(), y = (int) p.getY();
            if (box == null) box = new Rect(x, y, x, y);
            else box.union(x, y);
        }
        if (box == null) box = new Rect(0, 0, frame.width, frame.height);
        // ZXing gives finder points (a 1D code: the two ends of one row); widen them to an area
        int pad = Math.max(box.width(), box.height()) / 8;
        // A box 80 wide and 40 high gives a pad of 10, so it grows to 100 by 60 before being
        // clipped to the frame. The library's box follows only the code's own corners.
        box.inset(-pad, -pad);
        box.intersect(0, 0, frame.width, frame.height);
        barcode.boundingBox = box;
        return barcode;
    }
}
