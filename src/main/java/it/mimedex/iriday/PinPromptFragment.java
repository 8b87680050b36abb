/*
 * Base fragment for the PIN screen; subclasses draw their views in updatePinPrompt. It takes the
 * shared PinController from the host PinActivity in onActivityCreated, and on resume it refreshes
 * that controller and redraws. The login and logout buttons start an AttendanceTask and mark the
 * controller busy, the photo button opens CameraActivity for a result, and the cancel button
 * closes the controller. Most lifecycle methods are final, so subclasses only set up the view
 * fields and updatePinPrompt.
 */
package it.mimedex.iriday;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.mimedex.iriday.mes.R;

import unnamed.AttendanceStatus;
import unnamed.AttendanceTask;
import unnamed.DigitalClock;
import unnamed.DebugLog;
import unnamed.PinController;

public abstract class PinPromptFragment extends Fragment implements View.OnClickListener {

    static { DebugLog.makeLogTag("PinPromptFrgm"); }

	public PinController pinController;
	public DigitalClock pauseState;

	public int usersPhotoMode;

	public TextView titleText;
	public TextView subtitleText;
	public View loginPanel;
	public View logoutPanel;
	public ImageView loginIcon;
	public ImageView logoutIcon;
	public TextView loginLabel;
	public TextView logoutLabel;
	public View annullaPanel;
	public ImageView userPhotoView;
	public ImageView userPhotoThumbView;
	public TextView cambiaFotoLabel;
	public TextView annullaLabel;
	public LinearLayout progressLayout;

	public abstract void updatePinPrompt();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the "usersPhotoMode" entry of "settingPrefs", which is 0 when unset.
		usersPhotoMode = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).getInt("usersPhotoMode", 0);

		getActivity().setTitle(R.string.label_activity_pin_logged);

	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The host must be a PinActivity, or the cast throws. This runs before onResume and before
		// any click, so pinController is set when they use it.
		PinActivity pinActivity = (PinActivity)getActivity();
		pinController = pinActivity.pinController;

	}

	@Override
	public final void onResume() {

		super.onResume();

		// Without an attendance status, the fragment does not refresh or redraw.
		if (pinController.pinState.attendanceStatus == null) {
			return;
		}

		pinController.refresh(false);
		updatePinPrompt();

	}

	@Override
	public final void onPause() {
		// pauseState stays null unless a subclass assigns it.
		if (pauseState != null) {
			pauseState.detached = true;
		}
		super.onPause();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Ritorno dalla fotocamera per la foto utente
		case 10:
			// Request code 10 matches the camera launch in onClick.
			if (resultCode == Activity.RESULT_OK) {
				// The returned thumbnail replaces the status photo and is bound to both image
				// views. Without a thumbnail, the controller is still refreshed.
				byte[] thumbData = data.getByteArrayExtra("photoThumbnail");
				if (thumbData != null) {
					Bitmap thumbBitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
					AttendanceStatus attendanceStatus = pinController.pinState.attendanceStatus;
					attendanceStatus.photo = thumbBitmap;
					attendanceStatus.photoType = 5;
					PhotoBinder.bind(userPhotoThumbView, userPhotoView, thumbBitmap, 5);
				}
				pinController.refresh(true);
				return;
			}
			else if (data != null && "it.mimedex.iriday.PinPromptFragment.action.TEMPO_SCADUTO".equals(data.getAction())) {
				pinController.close();
				return;
			}
			// Any other result, including one with no intent, just refreshes the controller.
			pinController.refresh(true);
			return;
		default:
			break;
		}
	}

	@Override
	public final void onClick(View view) {

		// Clicks are dropped while busy is set, and the login and logout branches set it before
		// starting their task.
		if (pinController.busy) {
			return;
		}

		// cancel(false) asks the pending task to stop without interrupting it if it is already
		// running.
		if (pinController.pendingTask != null) {
			pinController.pendingTask.cancel(false);
		}

		pinController.onUserAction();

		int viewId = view.getId();
		if (viewId == R.id.loginButton) {

			progressLayout.setVisibility(View.VISIBLE);

			// The second argument selects the operation: true for login, false for logout.
			pinController.busy = true;
			new AttendanceTask(this, true).execute();

		}
		else if (viewId == R.id.logoutButton) {

			progressLayout.setVisibility(View.VISIBLE);

			pinController.busy = true;
			new AttendanceTask(this, false).execute();

		}
		else if (viewId == R.id.cambiaFotoButton) {

			// The runtime camera permission is checked only on API 23 and later. Without it, a
			// toast is shown and the camera does not open.
			if (Build.VERSION.SDK_INT >= 23
					&& ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getActivity(), R.string.pin_prompt_fragment_toast_camera_permesso, Toast.LENGTH_LONG).show();
				return;
			}

			Activity activity = getActivity();
			Intent intent = new Intent(activity, CameraActivity.class);
			intent.putExtra("CAMERA_TYPE", CameraActivity.CameraOutputType.USER_PHOTO);
			intent.putExtra("USER_ID", pinController.pinState.attendanceStatus.userId);
			// These extras pass dimension resource ids, not pixel sizes.
			intent.putExtra("resizedBitmapWidth", R.dimen.pin_prompt_fragment_user_photo_width);
			intent.putExtra("resizedBitmapHeight", R.dimen.pin_prompt_fragment_user_photo_height);
			startActivityForResult(intent, 10);

		}
		else if (viewId == R.id.annullaButton) {
			// Cancel both closes the controller and clears the activity's dialogs.
			PinActivity pinActivity = (PinActivity)getActivity();
			pinActivity.pinController.close();
			pinActivity.clearDialogs();
		}

	}

}
