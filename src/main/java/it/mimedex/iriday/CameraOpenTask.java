/*
 * Opens one camera off the UI thread, configures it, and then attaches a live preview to the host
 * fragment. doInBackground opens the camera into host.camera, sets JPEG quality 80,
 * continuous-picture focus when offered and a picture size, and returns the device's flash modes.
 * onPostExecute, on the UI thread, narrows those modes to CameraActivity.FLASH_MODES in the
 * current CameraDescriptor, applies the selected one, and builds a CameraPreview for the preview
 * container. A cancelled task skips all of that and calls host.stopCapture instead.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraDescriptor;

public final class CameraOpenTask extends AsyncTask<Void, Void, List<String>> {

	public final CameraFragment host;
	public final int cameraId;
    
	public CameraOpenTask(final CameraFragment host, final int cameraId) {
		super();
		this.host = host;
		this.cameraId = cameraId;
	}
	
	@Override
	public List<String> doInBackground(Void... params) {
		final CameraFragment host = this.host;
		List<String> supportedFlashModes = null;
		try {
			// The camera is stored on the host at once. Any exception below is logged, and the
			// method returns whatever flash list it had already read, or null if opening failed.
			host.camera = Camera.open(cameraId);
			if (host.camera != null) {
				Parameters parameters = host.camera.getParameters();
				parameters.setJpegQuality(80);
				List<String> focusModes = parameters.getSupportedFocusModes();
				supportedFlashModes = parameters.getSupportedFlashModes();
				if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
					parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				final List<Size> pictureSizes = parameters.getSupportedPictureSizes();
				// keep the size last found larger in either dimension
				int width = 0;
				int height = 0;
				// For example, with sizes 1920x1080 then 1280x1440, the second wins because its
				// height is larger, so the result is 1280x1440.
				for (Size size : pictureSizes) {
					if (size.width > width || size.height > height) {
						width = size.width;
						height = size.height;
					}
				}
				// An empty size list leaves both values at 0, so the camera keeps its default
				// picture size.
				if (width > 0 && height > 0)
					parameters.setPictureSize(width, height);
				host.camera.setParameters(parameters);
			}
		} catch (final Exception e) {
			ErrorLogger.saveException(e, true);
		}
		return supportedFlashModes;
	}

	@Override
	public void onCancelled(List<String> supportedFlashModes) {
		host.stopCapture();
	}

	@Override
	public void onPostExecute(List<String> supportedFlashModes) {
		if (!isCancelled()) {
			final CameraFragment host = this.host;
			final CameraDescriptor sessionData = host.cameraState.currentCamera();
			sessionData.flashModes = new ArrayList<>();
			// With one supported mode or none there is no choice to offer, so the list stays empty
			// and the stored index is left as it was.
			if (supportedFlashModes != null && supportedFlashModes.size() > 1) {
				for (final String modalità : CameraActivity.FLASH_MODES) {
					if (supportedFlashModes.indexOf(modalità) >= 0)
						sessionData.flashModes.add(modalità);
				}
				if (sessionData.flashModes.size() > 0) {
					// A stored index outside the new list is replaced by the position of auto,
					// else of off; if neither is present, indexOf gives -1.
					if (sessionData.flashModeIndex < 0 || sessionData.flashModeIndex >= sessionData.flashModes.size()) {
						int indice = sessionData.flashModes.indexOf("auto");
						if (indice >= 0)
							sessionData.flashModeIndex = indice;
						else
							sessionData.flashModeIndex = sessionData.flashModes.indexOf("off");
					}
				}
				// Any selection that isFlashSelectionValid rejects is reset to no flash choice at
				// all.
				if (!sessionData.isFlashSelectionValid()) {
					sessionData.flashModes = new ArrayList<>();
					sessionData.flashModeIndex = -1;
				}
			}
			final String flashMode = host.cameraState.currentCamera().getFlashMode();
			if (host.camera != null && flashMode != null) {
				Parameters parameters = host.camera.getParameters();
				parameters.setFlashMode(flashMode);
				host.camera.setParameters(parameters);
			}
			if (host.camera != null) {
				final Activity activity = host.getActivity();
				final Camera camera = host.camera;
				final CameraActivity.CameraOutputType photoType = host.cameraState.cameraType;
				final int rotation = host.cameraState.pendingCount;
				final FrameLayout container = host.overlayFrame;
				final CameraFragment clickListener = host;
				final boolean previewing = host.restartPending;
				final CameraPreview preview = new CameraPreview(activity);
				preview.camera = camera;
				preview.photoType = photoType;
				preview.rotation = rotation;
				preview.container = container;
				preview.callback = clickListener;
				preview.previewing = previewing;
				// The preview registers itself as its own SurfaceHolder callback, so it is told
				// when its surface is created and destroyed.
				preview.holder = preview.getHolder();
				preview.holder.addCallback(preview);
				host.cameraHelper = preview;
				// Clearing the container first means a reopened camera replaces the earlier
				// preview instead of adding a second one.
				host.previewContainer.removeAllViews();
				host.previewContainer.addView(host.cameraHelper);
				host.previewContainer.setVisibility(View.VISIBLE);
				if (host.restartPending) {
					host.previewContainer.setVisibility(View.VISIBLE);
					host.updateControls(true);
				}
				host.progressView.setVisibility(View.GONE);
			}
		}
	}

}
