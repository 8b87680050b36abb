/*
 * Receives camera preview frames and, under the frame processor's lock, hands the latest
 * registered buffer to that processor.
 */
package unnamed;

import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;

public final class CameraPreviewCallback implements Camera.PreviewCallback
{
	public final CameraFrameSource cameraSource;

	public CameraPreviewCallback(final CameraFrameSource cameraSource_)
	{
		cameraSource=cameraSource_;
	}// TERMINE COSTRUTTORE

	@Override public final void onPreviewFrame(final byte[]bytes, final Camera camera)
	{
		FrameProcessor processor=cameraSource.frameProcessor;
		synchronized(processor.lock)
		{
			// A frame still pending is returned to the camera as a callback buffer before it is
			// dropped, so only the newest frame waits.
			if(processor.pendingFrameData!=null)
			{
				camera.addCallbackBuffer(processor.pendingFrameData.array());
				processor.pendingFrameData=null;
			}

			if(processor.cameraSource.bytesToByteBuffer.containsKey(bytes))
			{
				// Time is counted from startTimeMillis; notifyAll then wakes threads waiting on
				// the lock.
				processor.pendingTimeMillis=SystemClock.elapsedRealtime()-processor.startTimeMillis;
				processor.pendingFrameId++;
	                    
				processor.pendingFrameData=(ByteBuffer)processor.cameraSource.bytesToByteBuffer.get(bytes);
				processor.lock.notifyAll();
            }
            else Log.d("CameraSource", 
					"Skipping frame. Could not find ByteBuffer associated with the image data from the camera."
					);
		}
	}// TERMINE ON PREVIEW FRAME
}
