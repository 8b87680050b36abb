/*
 * Handles each camera preview frame under the FrameBufferState lock. It hands the previously
 * pending buffer back to the camera, looks up the ByteBuffer that wraps the incoming array,
 * records timing and a frame count, and wakes any threads waiting on that lock.
 */
package unnamed;

import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;

public final class CameraFrameCallback implements Camera.PreviewCallback {
    public final CameraController source;

    public CameraFrameCallback(CameraController source) {
        this.source = source;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        FrameBufferState state = source.frameState;
        synchronized (state.lock) {
            if (state.pendingBuffer != null) {
                // Returning the earlier array lets the camera reuse it; the single field means at
                // most one buffer is pending at a time.
                camera.addCallbackBuffer(state.pendingBuffer.array());
                state.pendingBuffer = null;
            }
            if (!state.bufferPool.buffers.containsKey(data)) {
                Log.d("CameraSource",
                        "Skipping frame. Could not find ByteBuffer associated with the image data from the camera.");
                return;
            }
            // This is time since startTime, not the gap between two frames.
            state.frameDuration = SystemClock.elapsedRealtime() - state.startTime;
            state.frameCount++;
            state.pendingBuffer = (ByteBuffer) state.bufferPool.buffers.get(data);
            state.lock.notifyAll();
        }
    }
}
