/*
 * Abstract base for MES screens that wires a shared header (user name, login prompt, sync icon,
 * progress bar, play services icon, battery indicator) and turns its clicks and menu results into
 * navigation. Every navigation goes through navigateTo. If the activity is resumed, it restarts to
 * the splash screen at once. Otherwise it stores the target in the session's pending request, and
 * onPostResume replays that request once the activity is visible. Subclasses supply
 * getSessionState, whose expiry timer is stopped on navigation and restarted on every user
 * interaction.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.PendingRequest;
import unnamed.DebugLog;
import unnamed.MainMenuItem;
import unnamed.ResultCallback;
import unnamed.UserMenuDialogFragment;
import unnamed.AppSettings;
import java.util.ArrayList;

public abstract class BaseMesActivity extends BaseActivity
		implements View.OnClickListener, ResultCallback
{
	static
	{
		DebugLog.makeLogTag("MesActv");
	}


	/**
	 * True only between onPostResume and onPause; navigateTo reads it to decide whether to
	 * navigate now or defer the request.
	 */
	public boolean resumed = false;


	public TextView userNameText;
	public TextView loginText;
	public View userFunctionContainer;
	public ImageView syncIcon;
	public ProgressBar mProgressBar;
	public ImageView mPlayServicesImageView;


	@Override
	public final ImageView getPlayServicesView()
	{
		return mPlayServicesImageView;
	}

	@Override
	public final ImageView getSyncIconView()
	{
		return syncIcon;
	}

	@Override
	public final ProgressBar getProgressBar()
	{
		return mProgressBar;
	}


	@Override
	public void onHomeUp()
	{
		// With the PIN disabled, home navigates directly to the current user id's screen.
		// Otherwise expiry is stopped and the PIN screen is brought up. CLEAR_TOP with SINGLE_TOP
		// reuses an existing PinActivity in the task instead of stacking a new one.
		if (AppSettings.isPinDisabled())
		{
			Integer targetScreenId = getUserId();
			navigateTo(targetScreenId);
		}
		else
		{
			lockSession();

			Intent intent = new Intent(this, PinActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}


	public final void showUser(UserInfo activity)
	{
		if (activity != null)
		{
			// A null user hides the name and shows the login prompt instead.
			loginText.setVisibility(View.GONE);

			String mf = UiUtils.joinNonEmpty(activity.firstName, activity.lastName, true);
			userNameText.setText(mf);
			userNameText.setVisibility(View.VISIBLE);
		}
		else
		{
			userNameText.setVisibility(View.GONE);
			loginText.setVisibility(View.VISIBLE);
		}
		// Re-enables the user container in both branches, undoing the disabled state set in
		// bindViews.
		userFunctionContainer.setEnabled(true);
	}


	/**
	 * Must run after the content view is set, because every lookup below is dereferenced
	 * immediately. The user container starts disabled until showUser enables it.
	 */
	public final void bindViews()
	{
		userNameText = (TextView) findViewById(R.id.userNameTV);
		loginText = (TextView) findViewById(R.id.loginTV);
		userFunctionContainer = findViewById(R.id.userFunctionView);
		userFunctionContainer.setOnClickListener(this);
		userFunctionContainer.setEnabled(false);

		mPlayServicesImageView = (ImageView) findViewById(R.id.googlePlayServicesIV);
		mPlayServicesImageView.setOnClickListener(this);

		syncIcon = (ImageView) findViewById(R.id.syncIV);
		syncIcon.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.syncProgressBar);
		mProgressBar.setOnClickListener(this);

		View batteryView = findViewById(R.id.batteryLevelContainer);
		ImageView batteryLevelView = (ImageView) findViewById(R.id.batteryLevelIV);
		View batteryChargingView = findViewById(R.id.batteryChargingIV);
		setupSyncIndicator(batteryView, batteryLevelView, batteryChargingView, R.color.standard_activity_header_battery_normal_color,
				R.color.standard_activity_header_battery_low_color);
	}

	public void logout()
	{
		// Navigates with a null screen id, unlike onHomeUp, which passes the user id.
		navigateTo(null);
	}

	public void showLogoutMenu()
	{
		ArrayList<MainMenuItem> choices = MainMenuItem.getChoicesForlogoutMenu();
		UserMenuDialogFragment.showMenu(this, choices, true);
	}

	public final void navigateTo(Integer screenId)
	{
		if (resumed)
		{
			SessionFragment sessionState = getSessionState();
			sessionState.stopExpiry();

			UiUtils.restartToSplash(this, screenId);
		}
		else
		{
			// not resumed yet: remember the target and navigate in onPostResume
			SessionFragment sessionState = getSessionState();
			// Only the latest target is kept: a second call before resume overwrites value.
			PendingRequest pendingNavigation = sessionState.pendingNavigation;
			pendingNavigation.pending = true;
			pendingNavigation.value = screenId;
		}
	}


	public abstract SessionFragment getSessionState();


	@Override
	public void onResult(MainMenuItem action, boolean selected)
	{
		// A null action is ignored. HOME and ANNULLA re-enable the user container that onClick
		// disabled when opening the menu. LOGOUT leaves it disabled while navigation proceeds.
		if (action != null)
		{
			switch (action)
			{
				case HOME:
					userFunctionContainer.setEnabled(true);
					onHomeUp();
					break;
				case LOGOUT:
					logout();
					break;
				case ANNULLA:
					userFunctionContainer.setEnabled(true);
					break;
				default:
					break;
			}
		}
	}

	public final void lockSession()
	{
		SessionFragment sessionState = getSessionState();
		sessionState.stopExpiry();
	}


	@Override
	public void onClick(View view)
	{
		int id = view.getId();

		if (id == R.id.syncIV || id == R.id.syncProgressBar)
		{
			checkSyncOrLogin();
		}
		else if (id == R.id.googlePlayServicesIV)
		{
			checkPlayServices(mPlayServicesImageView);
		}
		else if (id == R.id.userFunctionView)
		{
			// Disabled while the menu is shown so repeated taps cannot open a second menu;
			// onResult enables it again.
			userFunctionContainer.setEnabled(false);
			showLogoutMenu();
		}
	}


	@Override
	public void onPause()
	{
		resumed = false;

		super.onPause();
	}

	@Override
	public void onPostResume()
	{
		super.onPostResume();

		resumed = true;

		SessionFragment sessionState = getSessionState();
		PendingRequest navigationData = sessionState.pendingNavigation;
		// The pending flag is cleared before navigateTo. Since resumed is now true, that call
		// navigates at once instead of queuing the request again.
		if (navigationData.pending)
		{
			navigationData.pending = false;
			Integer info = (Integer) sessionState.pendingNavigation.value;
			navigateTo(info);
		}
	}


	@Override
	public final void onUserInteraction()
	{
		// The framework calls this for every touch, key or trackball event, so any interaction
		// pushes back the session expiry.
		SessionFragment sessionState = getSessionState();
		sessionState.restartExpiryTimer();
	}
}
