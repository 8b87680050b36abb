/*
 * Runs the camera screen: a live preview with shutter, switch-camera, flash-mode and back
 * controls. Shared camera state comes from the host activity's headless fragment in
 * onActivityCreated, and onResume starts an asynchronous open task for the current camera id.
 * onPause and onDestroy stop any countdown and release the camera. The shutter sends the front
 * camera through a Handler-driven countdown before autofocus, while the rear camera autofocuses at
 * once; both hand this fragment to AutoFocusListener. The flash button cycles the descriptor's
 * flash modes and pushes the new mode into the open Camera's parameters.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import androidx.core.view.ViewCompat;

import unnamed.AutoFocusListener;
import unnamed.CameraOrientation;
import unnamed.CameraOpenException;
import unnamed.CameraDescriptor;
import unnamed.DebugLog;
import unnamed.PaddingState;
import unnamed.ColorIds;

public class CameraFragment extends Fragment implements View.OnClickListener {

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The host must be a CameraActivity or this cast throws; every later step reads the current
    // camera through this shared state.
    cameraState = ((CameraActivity) getActivity()).headlessFragment;
    try {
      // If the current camera cannot be described, the exception is logged and the activity
      // finishes, but this method still runs on to the attachment check.
      cameraState.pendingCount = CameraOrientation.getRotation(cameraState.currentCamera().cameraId);
    } catch (CameraOpenException e) {
      ErrorLogger.saveException(e, true);
      getActivity().finish();
    }
    // onCreateView runs before onActivityCreated, so this clears the overlay reference that
    // onCreateView has already set.
    if (cameraState.cameraType.isAttachment)
      overlayFrame = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_camera,
            container, false);
    previewContainer = (FrameLayout) view.findViewById(R.id.camera_preview);
    overlayFrame = (FrameLayout) view.findViewById(R.id.overlayFrame);
    progressView = view.findViewById(R.id.progressbar);
    countdownView = (TextView) view.findViewById(R.id.countdownTV);
    shutterView = (ImageView) view.findViewById(R.id.scattaIV);
    shutterView.setOnClickListener(this);
    switchCameraView = (ImageView) view.findViewById(R.id.switchCameraIV);
    switchCameraView.setOnClickListener(this);
    flashModeView = (ImageView) view.findViewById(R.id.flashModeIV);
    final View backButton = view.findViewById(R.id.backIV);
    flashModeView.setOnClickListener(this);
    backButton.setOnClickListener(this);
    // The insets listener gets the layout's original margins so window insets can be added on top
    // of them rather than replacing them.
    if (ColorIds.isEdgeToEdge()) {
      final View mainLayout = view.findViewById(R.id.mainLayout);
      final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
      ViewCompat.setOnApplyWindowInsetsListener(mainLayout, new PaddingState(layoutParams.leftMargin, layoutParams.topMargin,
              layoutParams.rightMargin, layoutParams.bottomMargin, (byte) 1));
      ColorIds.requestInsets(mainLayout);
    }
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // immersive full-screen system UI flags
    getActivity().getWindow().getDecorView().setSystemUiVisibility(5894);
    // A new task is made on each resume and kept in configTask so that releaseCamera can cancel it
    // if the user leaves or switches camera first.
    configTask = new CameraOpenTask(this, cameraState.currentCamera().cameraId);
    configTask.execute(new Void[0]);
  }

  @Override
  public void onClick(View viw) {
    final int id = viw.getId();
    if (id == R.id.scattaIV) {
      // Controls are hidden first so the shutter cannot be pressed again while a capture is in
      // progress.
      updateControls(false);
      cameraState.cancelPendingTimeout();
      if (cameraState.currentCamera().frontFacing) {
        // With a start of 3 and 600 ms steps, the ticks show 3, 2, 1 and 0 and then autofocus,
        // about 1800 ms after the press.
        countdown = 3;
        // The Handler is made on the UI thread that delivers this click, so ticks run there;
        // stopCapture clears it.
        handler = new Handler();
        captureTask = this::countdownTick;
        captureTask.run();
      } else {
        camera.autoFocus(new AutoFocusListener(this));
      }
      return;
    }
    if (id == R.id.backIV) {
      stopCapture();
      getActivity().finish();
      return;
    }
    if (id == R.id.switchCameraIV) {
      // The current camera is released before switching so the next one can be opened, and
      // restartPending marks that a reopen is expected.
      releaseCamera();
      restartPending = true;
      cameraState.switchCamera(this);
      return;
    }
    if (id == R.id.flashModeIV) {
      CameraDescriptor selection = cameraState.currentCamera();
      if (selection.supportsFlash()) {
        // The index wraps around: with three modes, index 2 becomes 3 and is reset to 0.
        selection.flashModeIndex++;
        if (selection.flashModeIndex >= selection.flashModes.size()) {
          selection.flashModeIndex = 0;
        }
        selection.currentFlashMode();
      }
      // The icon is refreshed first; the live camera only gets the mode when it is open and a mode
      // exists.
      updateFlashIcon(true);
      final String flashMode = cameraState.currentCamera().currentFlashMode();
      if (camera != null && flashMode != null) {
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(flashMode);
        camera.setParameters(params);
      }
    }
  }

  @Override
  public void onPause() {
    stopCapture();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    stopCapture();
    super.onDestroy();
  }

  /**
   * Cancels the open task without interrupting it, then stops the preview, drops the preview
   * callback and releases the camera. Because camera is set to null, a second call does nothing to
   * the camera.
   */
  public void releaseCamera() {
    if (configTask != null)
      configTask.cancel(false);
    if (camera != null) {
      camera.stopPreview();
      camera.setPreviewCallback(null);
      camera.release();
      camera = null;
    }
  }

  /**
   * Pending ticks are removed before the camera is released, so a queued countdown step cannot
   * reach autoFocus afterwards. countdownView must already exist, so this needs onCreateView to
   * have run.
   */
  public void stopCapture() {
    if (handler != null)
      handler.removeCallbacksAndMessages(null);
    countdownView.setText("");
    updateControls(false);
    releaseCamera();
  }

  /**
   * False hides the flash button. True shows the icon for auto, off or on, and hides the button
   * for any other mode or for no mode.
   */
  public void updateFlashIcon(boolean isRecording) {
    if (!isRecording) {
      flashModeView.setVisibility(View.GONE);
      return;
    }
    int imageResId = -1;
    final String currentMode = cameraState.currentCamera().currentFlashMode();
    if (currentMode != null) {
      switch (currentMode) {
        case Camera.Parameters.FLASH_MODE_AUTO:
          imageResId = R.drawable.ic_camera_flash_auto;
          break;
        case Camera.Parameters.FLASH_MODE_OFF:
          imageResId = R.drawable.ic_camera_flash_off;
          break;
        case Camera.Parameters.FLASH_MODE_ON:
          imageResId = R.drawable.ic_camera_flash_on;
          break;
      }
    }
    if (imageResId == -1)
      flashModeView.setVisibility(View.GONE);
    else {
      flashModeView.setImageResource(imageResId);
      flashModeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Front-camera countdown step: shows the count; at zero it clears the text and starts focusing,
   * otherwise the count drops by one and this runs again 600 ms later.
   */
  public void countdownTick() {
    countdownView.setText(Integer.toString(countdown));
    countdownView.invalidate();
    if (countdown == 0) {
      countdownView.setText("");
      countdownView.invalidate();
      camera.autoFocus(new AutoFocusListener(this));
    } else {
      --countdown;
      handler.postAtTime(captureTask, SystemClock.uptimeMillis() + 600L);
    }
  }

  /**
   * The switch button appears only while controls are shown and more than one camera exists, and
   * its icon matches the current camera's facing.
   */
  public void updateControls(boolean isRecording) {
    if (isRecording && cameraState.cameras.size() > 1) {
      switchCameraView.setImageResource(cameraState.currentCamera().frontFacing ? R.drawable.ic_camera_front : R.drawable.ic_camera_rear);
      switchCameraView.setVisibility(View.VISIBLE);
    } else
      switchCameraView.setVisibility(View.GONE);
    updateFlashIcon(isRecording);
    shutterView.setVisibility(isRecording ? View.VISIBLE : View.GONE);
  }

  /**
   * The open camera, or null after releaseCamera.
   */
  public Camera camera;
  public CameraActivity.CameraHeadlessFragment cameraState;
  public CameraOpenTask configTask;
  public boolean restartPending = true;
  public ImageView shutterView;
  public ImageView switchCameraView;
  public ImageView flashModeView;
  public TextView countdownView;
  public View progressView;
  public CameraPreview cameraHelper;
  public FrameLayout previewContainer;
  public FrameLayout overlayFrame;
  public final PhotoCaptureCallback callback = new PhotoCaptureCallback(this);
  public Runnable captureTask;
  public Handler handler;
  /**
   * Remaining countdown value, decremented by each tick until it reaches zero.
   */
  public int countdown;
  public static final int defaultFlag = 0;

  static {
    DebugLog.makeLogTag("CameraFragment");
  }

}
