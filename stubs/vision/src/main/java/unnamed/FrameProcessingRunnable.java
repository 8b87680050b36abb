// Stand-in for Play services vision (not served): hands the latest camera frame to the scanner on
// the processing thread; frames arriving while one is being scanned replace the waiting one.
package unnamed;

import android.os.SystemClock;

/**
 * Hands the newest preview frame to the scanner on the processing thread. Unlike the library, this
 * stub returns no buffer to the camera when a waiting frame is replaced, and it records no frame
 * rotation.
 */
public final class FrameProcessingRunnable implements Runnable {
    public final CameraSource cameraSource;
    public final BarcodeScanner scanner;
    public final Object lock = new Object();
    public final long startTimeMillis = SystemClock.elapsedRealtime();
    public boolean active = true;
    public byte[] pendingFrameData;
    public int pendingFrameId;
    public long pendingTimeMillis;

    public FrameProcessingRunnable(CameraSource cameraSource, BarcodeScanner scanner) {
        this.cameraSource = cameraSource;
        this.scanner = scanner;
    }

    public void setActive(boolean active) {
        synchronized (lock) {
            this.active = active;
            lock.notifyAll();
        }
    }

    public void setNextFrame(byte[] data) {
        synchronized (lock) {
            pendingFrameData = data;
            pendingFrameId++;
            pendingTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis;
            lock.notifyAll();
        }
    }

    public void release() {
        scanner.release();
    }

    @Override
    public void run() {
        while (true) {
            Frame frame = new Frame();
            synchronized (lock) {
                while (active && pendingFrameData == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!active) return;
                frame.data = pendingFrameData;
                frame.id = pendingFrameId;
                frame.timeMillis = pendingTimeMillis;
                frame.width = cameraSource.previewWidth;
                frame.height = cameraSource.previewHeight;
                pendingFrameData = null;
            }
            try {
                scanner.receiveFrame(frame);
            } catch (RuntimeException e) {
                android.util.Log.e("CameraSource", "Exception thrown from receiver.", e);
            }
        }
    }
}
