// Stand-in for Play services vision's BarcodeDetector (not served): runs the detector on each frame
// and hands the codes found to its processor.
package unnamed;

import android.util.SparseArray;

public final class BarcodeScanner {
    public final NativeBarcodeDetector nativeDetector;
    public final Object processorLock = new Object();
    public TrackerProcessor processor;

    public BarcodeScanner(NativeBarcodeDetector nativeDetector) {
        this.nativeDetector = nativeDetector;
    }

    /** Codes found in the frame, keyed by an id that stays the same for the same value. */
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Barcode barcode = nativeDetector.detect(frame);
        if (barcode != null) found.put(barcode.value.hashCode(), barcode);
        return found;
    }

    public void receiveFrame(Frame frame) {
        SparseArray<Barcode> found = detect(frame);
        synchronized (processorLock) {
            if (processor != null) processor.receiveDetections(found);
        }
    }

    public void release() {
        synchronized (processorLock) {
            if (processor != null) processor.release();
            processor = null;
        }
    }
}
