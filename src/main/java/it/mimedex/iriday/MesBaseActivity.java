/*
 * Base for activities with a header showing the user, the sync state and the battery, with
 * subclasses supplying the session holder fragment. bindViews looks up and wires the header views,
 * so it must run after the layout is set and before the getters or showUser are used. Tapping the
 * user area opens the logout menu, and onResult routes the chosen item to home, cancel or logout.
 * finishWithResult stops the session and restarts to the splash screen, but when the activity is
 * not resumed it parks the request in the session holder's pollState, which onPostResume replays.
 */
package it.mimedex.iriday;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.AppSettings;
import unnamed.ButtonStatus;
import unnamed.DebugLog;
import unnamed.MainMenuItem;
import unnamed.ResultCallback;
import unnamed.UiUtils;
import it.mimedex.iriday.UserInfo;
import unnamed.UserMenuDialogFragment;

public abstract class MesBaseActivity extends AppCompatBase implements View.OnClickListener, ResultCallback {
	public ImageView googlePlayIcon, syncIcon;
	public ProgressBar syncProgressBar;
	public TextView loginView, userNameView;
	/**
	 * True from onPostResume until onPause; finishWithResult checks it to act at once or defer.
	 */
	public boolean resumed = false;
	public View userFunctionView;

	static {
		DebugLog.makeLogTag("MesActv");
	}

	@Override
	public final ImageView getSyncStatusView() {
		return googlePlayIcon;
	}

	@Override
	public final ImageView getSyncIcon() {
		return syncIcon;
	}

	@Override
	public final ProgressBar getProgressBar() {
		return syncProgressBar;
	}

	@Override
	public void onHomeSelected() {
		// With the PIN off, going home ends the session with the current user id; otherwise the
		// session stops and PinActivity is brought forward, CLEAR_TOP with SINGLE_TOP reusing an
		// existing instance in the task and removing activities above it.
		if(AppSettings.isPinDisabled()) {
			finishWithResult(getUserId());
		} else {
			onSessionReset();
			Intent intent = new Intent(this, PinActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	public final void showUser(UserInfo user) {
		if(user != null) {
			loginView.setVisibility(View.GONE);
			String s = UiUtils.joinNonEmpty(user.name, user.role, true);
			userNameView.setText(s);
			userNameView.setVisibility(View.VISIBLE);
		} else {
			userNameView.setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
		}
		userFunctionView.setEnabled(true);
	}

	public final void bindViews() {
		userNameView = (TextView) findViewById(R.id.userNameTV);
		loginView = (TextView) findViewById(R.id.loginTV);
		userFunctionView = findViewById(R.id.userFunctionView);
		userFunctionView.setOnClickListener(this);
		// Stays disabled until showUser runs, so the logout menu cannot open before the header
		// shows a user state.
		userFunctionView.setEnabled(false);

		googlePlayIcon = (ImageView) findViewById(R.id.googlePlayServicesIV);
		googlePlayIcon.setOnClickListener(this);
		syncIcon = (ImageView) findViewById(R.id.syncIV);
		syncIcon.setOnClickListener(this);
		syncProgressBar = (ProgressBar) findViewById(R.id.syncProgressBar);
		syncProgressBar.setOnClickListener(this);
		View batteryLevelContainer = findViewById(R.id.batteryLevelContainer);
		ImageView batteryLevelIcon = (ImageView) findViewById(R.id.batteryLevelIV);
		View batteryChargingIcon = findViewById(R.id.batteryChargingIV);
		setupSyncIndicator(batteryLevelContainer,
						   batteryLevelIcon,
						   batteryChargingIcon,
						   R.color.standard_activity_header_battery_normal_color,
						   R.color.standard_activity_header_battery_low_color);
	}

	public void onLogout() {
		// Logout restarts with a null value, whereas home passes the user id.
		finishWithResult(null);
	}

	public void showLogoutMenu() {
		UserMenuDialogFragment.show(this, MainMenuItem.getChoicesForlogoutMenu(), true);
	}

	public final void finishWithResult(Integer value) {
		if(resumed) {
			getSessionHolder().stop();
			UiUtils.restartToSplash(this, value);
		} else {
			// Not resumed yet: remember the request and handle it in onPostResume.
			ButtonStatus pb = getSessionHolder().pollState;
			// The flag and value sit on the session holder rather than the activity, and
			// onPostResume reads them back from there.
			pb.pending = true;
			pb.value = value;
		}
	}

	@Override
	public void onResult(MainMenuItem item, boolean ok) {
		if(item != null) {
			switch(item) {
				case HOME:
					// HOME and ANNULLA re-enable the user area that onClick disabled; LOGOUT
					// leaves it disabled, and a null or other item leaves it unchanged.
					userFunctionView.setEnabled(true);
					onHomeSelected();
					break;
				case ANNULLA:
					userFunctionView.setEnabled(true);
					break;
				case LOGOUT:
					onLogout();
					break;
			}
		}
	}

	@Override
	public final void onSessionReset() {
		getSessionHolder().stop();
	}

	public abstract HeadlessTimerFragment getSessionHolder();

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch(viewId) {
			case R.id.syncIV:
			case R.id.syncProgressBar:
				showSyncDialog();
				break;
			case R.id.googlePlayServicesIV:
				checkPlayServices(googlePlayIcon);
				break;
			case R.id.userFunctionView:
				// Disabled before the menu shows so further taps do nothing until onResult
				// re-enables it.
				userFunctionView.setEnabled(false);
				showLogoutMenu();
				break;
		}
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause so a finish request arriving from here on is deferred.
		resumed = false;
		super.onPause();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		resumed = true;
		if(getSessionHolder().pollState.pending) {
			// The flag is cleared first, so the replayed finishWithResult, now seeing resumed
			// true, acts immediately and the request is not replayed again.
			getSessionHolder().pollState.pending = false;
			finishWithResult((Integer) getSessionHolder().pollState.value);
		}
	}

	@Override
	public final void onUserInteraction() {
		// Each touch or key interaction resumes the session holder's scheduling.
		getSessionHolder().resumeScheduling();
	}
}
