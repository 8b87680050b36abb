/*
 * Abstract base activity that gives every subclass the same toolbar menu, sync status icons,
 * notification badge and background user load. Subclasses supply the progress bar, sync icon,
 * status view and home action, call setupToolbar and setupSyncIndicator, and implement setSyncing.
 * onCreate and onResume start loadUser. onPostResume registers listener for the sync and refresh
 * broadcasts and arms a handler that refreshes the icons just after midnight; onPause undoes all
 * of that and also closes open dialogs, cancels the user task and stops the kiosk battery monitor.
 * Menu handling is final, so every screen has the same actions, including debug dumps and a logout
 * that wipes application data.
 */
package it.mimedex.iriday;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.core.content.ContextCompat;
import unnamed.BatteryMonitor;
import unnamed.SyncIndicatorState;
import unnamed.ConfirmDialogFragment;
import unnamed.DbDebug;
import unnamed.DebugLog;
import unnamed.DialogResultListener;
import unnamed.InfoDialogFragment;
import unnamed.KioskUtils;
import unnamed.PreviewSizeTask;
import unnamed.TaggedReceiver;
import unnamed.SyncDialogFragment;
import unnamed.SyncResult;
import unnamed.DatabaseHelper;
import unnamed.TimeSync;
import unnamed.UiUtils;

public abstract class AppCompatBase extends BaseActivity2 implements DialogResultListener
{
	static
	{
		DebugLog.makeLogTag("AppCompatBase");
	}

	public int flags;

	public Toolbar toolbar;
	/**
	 * Set by showSyncDialog and recovered by tag in onCreate after recreation; kept so onPause and
	 * updateSyncIcons can dismiss it.
	 */
	public SyncDialogFragment syncDialogFragment = null;
	/**
	 * Play services error dialog from checkPlayServices; onPause and updateSyncIcons dismiss and
	 * clear it.
	 */
	public Dialog dialog = null;
	/**
	 * Built by setupSyncIndicator; while it is null, onResume skips the kiosk indicator logic
	 * entirely.
	 */
	public SyncIndicatorState syncIndicatorState;
	/**
	 * Created in onResume only in kiosk mode below Android P; onPause cancels it, unregisters its
	 * receiver and nulls it.
	 */
	public BatteryMonitor connectivityReceiver;
	/**
	 * Request code for the credential-update LoginActivity started by showSyncDialog.
	 */
	static final int DIALOG_ID_ERROR = 1001;
	/**
	 * Used both by the logout confirmation, which onDialogResult acts on, and as the request code
	 * of the Play services error dialog.
	 */
	private static final int DIALOG_ID_PLAY_SERVICES_ERROR = 1002;
	/**
	 * Replaced on every onPostResume and cleared in onPause; it only carries the midnight
	 * runnable.
	 */
	public Handler handler;
	public final int version = 2;
	/**
	 * Receives the local sync and refresh broadcasts only between onPostResume and onPause.
	 */
	public final TaggedReceiver listener = new TaggedReceiver(this, 0);
	/**
	 * Newest task started by loadUser; onPause cancels only this one.
	 */
	public PreviewSizeTask userTask;
	public BadgeDrawable badgeDrawable;
	/**
	 * Number shown by updateBadge; zero or less hides the badge.
	 */
	public int badgeCount = 0;
	/**
	 * When false, loadUser starts nothing and the notifications action and badge are hidden.
	 */
	public boolean autoLoadUser = true;

	public abstract ProgressBar getProgressBar();

	public abstract ImageView getSyncIcon();
	public abstract ImageView getSyncStatusView();

	/**
	 * Called for the toolbar's home button.
	 */
	public abstract void onHomeSelected();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadUser();

		// Re-attaches to a sync dialog left open by a previous instance, using the same tag
		// showSyncDialog shows it with.
		syncDialogFragment = (SyncDialogFragment) getFragmentManager().findFragmentByTag("SyncDialogFragment");
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) // Cannot be overridden in children
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.toolbar_menu, menu);

		// The notifications action needs a userId extra in the intent; without one, or with
		// autoLoadUser off, the action and its badge are hidden.
		if (!autoLoadUser || getUserId() == null)
		{
			if (badgeDrawable != null)
			{
				badgeDrawable.setVisible(false);
			}
			menu.findItem(R.id.action_notifications).setVisible(false);
		}
		else
		{
			if (badgeDrawable == null)
			{
				// The badge is created once per activity and attached in a post so it runs after
				// the toolbar is laid out; toolbar must already be set by setupToolbar. Later menu
				// rebuilds only show it again.
				badgeDrawable = BadgeDrawable.create(this);
				toolbar.post(() -> BadgeUtils.attachBadgeDrawable(badgeDrawable, toolbar, R.id.action_notifications));
			}
			else
			{
				badgeDrawable.setVisible(true);
			}
			this.updateBadge();
		}

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)  // Cannot be overridden in children
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home)
		{
			onHomeSelected();
		}
		else if (id == R.id.action_notifications)
		{
			Integer userId = getUserId();
			// Nothing happens without a user id; the id is passed on as the userId extra.
			if (userId != null)
			{
				beforeOpenActivity();
				Intent notificationsIntent = new Intent(this, ServerNotificationsActivity.class);
				notificationsIntent.putExtra("userId", userId);
				startActivity(notificationsIntent);
			}
		}
		else if (id == R.id.action_sync)
		{
			// Manual sync requests are ignored until DatabaseHelper.isPrimaSyncDone() returns true.
			if (DatabaseHelper.isPrimaSyncDone())
			{
				DatabaseHelper.runSyncTasks();
			}
		}
		else if (id == R.id.action_settings)
		{
			startActivity(new Intent(this, LocalSettingsActivity.class));
		}
		else if (id == R.id.action_changelog)
		{
			ChangeLogDialogFragment dialogFragment = new ChangeLogDialogFragment();
			dialogFragment.show(getFragmentManager(), "ChangeLogDialogFragment");
		}
		else if (id == R.id.action_info)
		{
			InfoDialogFragment dialogFragment = new InfoDialogFragment();
			dialogFragment.show(getFragmentManager(), "InfoDialogFragment");
		}
		else if (id == R.id.action_dumpDB)
		{
			String TAG = DbDebug.TAG;
			ContentResolver r = MyApplication.appContext.getContentResolver();

			// Only tables in this set are dumped, in the order UriTarget declares them.
			final Set<IridayProvider.UriTarget> tablesToDump = new HashSet<>(Arrays.asList(
					IridayProvider.UriTarget.UNIT_DESCRIPTIONS
			));

			Log.d(TAG, "###### Inizio dump");
			for(IridayProvider.UriTarget tab : IridayProvider.UriTarget.values())
			{
				if (tablesToDump.contains(tab))
				{
					Uri uri = tab.getUri();
					Log.d(DbDebug.TAG, "Dump " + tab);
					DbDebug.dumpQuery(r, uri, null);
				}
			}

			Cursor c = null;
			try
			{
				// The count(*) projection yields one row holding the number of error rows; the
				// finally block closes the cursor even if the query throws.
				c = r.query(
						IridayProvider.UriTarget.ERRORS.getUri(),
						new String[] { "count(*) as count" },
						null,
						null,
						null
				);

				if (c != null)
				{
					if (c.moveToNext())
					{
						Log.d(TAG, "Numero Errors: " + c.getInt(0));
					}
				}
			}
			finally
			{
				if (c != null) c.close();
			}
			Log.d(TAG, "###### Fine dump");
		}
		else if (id == R.id.action_debug_custom)
		{
			UiUtils.showToast("logRawQuery");
			DbDebug.dumpQuery(getContentResolver(), IridayProvider.UriTarget.RAW_QUERY.getUri(), "select * from tActualActivityTeams");
			DbDebug.dumpQuery(getContentResolver(), IridayProvider.UriTarget.RAW_QUERY.getUri(), "select * from tActualActivities");
		}
		else if (id == R.id.action_toastInfo)
		{
			showNoInfo();
		}
		else if (id == R.id.action_flushDB)
		{
			// A null result from the flush action is reported as an error.
			Object result = DbUtils.callProviderAction(getContentResolver(), IridayProvider.DbCommand.FLUSH_DB);
			UiUtils.showToast(result != null ? "DB file FLUSHED" : "ERRORE");
		}
		else if (id == R.id.action_device_logout)
		{
			// The answer returns through onDialogResult under this id.
			ConfirmDialogFragment.showConfirm(this, R.string.preferences_conferma_logout_title, R.string.preferences_conferma_logout_message, DIALOG_ID_PLAY_SERVICES_ERROR, null);
		}
		else if (id == R.id.action_raw_query)
		{
			RawQueryDialogFragment dialogFragment = new RawQueryDialogFragment();
			dialogFragment.show(getFragmentManager(), "DebugRawQueryDialogFragment");
		}

		// Every item, handled above or not, still goes to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDialogResult(int dialogId, int which, Bundle resultArgs)
	{
		// Only the logout confirmation id with which equal to 1 acts; clearApplicationUserData
		// wipes the app's data and ends its process.
		if (dialogId == DIALOG_ID_PLAY_SERVICES_ERROR && which == 1)
		{
			((ActivityManager) MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
		}
	}

	@Override
	public void onPause()
	{
		// Undoes the registration from onPostResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(listener);

		if (syncDialogFragment != null)
		{
			syncDialogFragment.dismiss();
			syncDialogFragment = null;
		}

		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}

		if (this.userTask != null)
		{
			// cancel(false) lets a running doInBackground finish but keeps onPostExecute from
			// running.
			this.userTask.cancel(false);
		}

		if (this.connectivityReceiver != null)
		{
			// Teardown mirrors onResume: the monitor is flagged cancelled, its pending callbacks
			// are dropped and its battery receiver is unregistered before the reference is
			// released.
			this.connectivityReceiver.cancelled = true;
			this.connectivityReceiver.handler.removeCallbacksAndMessages(null);
			if (this.connectivityReceiver.updateTask != null)
			{
				this.connectivityReceiver.context.unregisterReceiver(this.connectivityReceiver.updateTask);
			}
			this.connectivityReceiver = null;
		}

		// Drops the midnight runnable; onPostResume schedules it again.
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}

		super.onPause();
	}

	@Override
	public void onPostResume()
	{
		super.onPostResume();

		// Only these seven actions reach listener; a broadcast action not added here is never
		// delivered.
		IntentFilter filter = new IntentFilter("it.mimedex.iriday.action.syncStart");
		filter.addAction("it.mimedex.iriday.action.syncEnd");
		filter.addAction("it.mimedex.iriday.action.fileUpdated");
		filter.addAction("it.mimedex.iriday.action.refreshData");
		filter.addAction("it.mimedex.iriday.action.refreshSyncTime");
		filter.addAction("it.mimedex.iriday.action.notificationsSyncStart");
		filter.addAction("it.mimedex.iriday.action.notificationsSyncEnd");

		// Each call registers listener for every action of the filter; onPause unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(listener, filter);

		// Created on the main thread each resume; the previous handler's callbacks were cleared in
		// onPause.
		handler = new Handler();
		scheduleMidnightRefresh();
	}

	/** Hook run before the toolbar opens another screen. */
	public void beforeOpenActivity()
	{
	}

	public final void scheduleMidnightRefresh()
	{
		// Clearing first keeps at most one pending midnight run, even when this is called again
		// from the runnable itself.
		handler.removeCallbacksAndMessages(null);

		// Midnight is computed from TimeSync time rather than the device clock.
		long currentTimeMillis = TimeSync.getTime();

		Calendar calendarTimeLimit = Calendar.getInstance();
		calendarTimeLimit.setTimeInMillis(currentTimeMillis);
		calendarTimeLimit.set(Calendar.HOUR_OF_DAY, 0);
		calendarTimeLimit.set(Calendar.MINUTE, 0);
		calendarTimeLimit.set(Calendar.SECOND, 0);
		// The target is 00:00:00.500 of the next day; at 23:59:00.000 the wait is 60,500 ms, and
		// at 00:00:00.200 it is 24 hours plus 300 ms.
		calendarTimeLimit.set(Calendar.MILLISECOND, 500);
		calendarTimeLimit.add(Calendar.DAY_OF_MONTH, 1);

		long waitUntilTime = calendarTimeLimit.getTimeInMillis() - currentTimeMillis;

		// Runs just after midnight: the sync icons and state are refreshed and the next run is set.
		Runnable midnightRunnable = () -> {
				AppCompatBase mainActivity = this;
				mainActivity.updateSyncIcons();
				mainActivity.scheduleMidnightRefresh();
				mainActivity.setSyncing(true);
		};
		// Turns the wall-clock wait into an uptime deadline counted from now; time in deep sleep
		// does not advance uptime, so the run can come late.
		handler.postAtTime(midnightRunnable, SystemClock.uptimeMillis() + waitUntilTime);
	}

	public void onSyncChanged(boolean isSyncing)
	{
	}

	public void onRefresh()
	{
	}

	public void onMessageReceived(String body, int inId, String inTtile, String inCreatedAtDate)
	{
	}

	public void onFileUpdated(String fileName, int entityId, int entityType)
	{
	}

	public void onBadgeChanged(int count)
	{
	}

	/**
	 * Also called with true by the midnight runnable.
	 */
	public abstract void setSyncing(boolean isSyncing);

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, so userTask points to the task started here.
		loadUser();

		updateSyncIcons();

		if (syncIndicatorState != null)
		{
			if (syncIndicatorState.complete)
			{
				// The battery monitor starts only when all indicator views exist, the SDK is below
				// Android P and lock task mode is active; with any other combination the indicator
				// view is hidden.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
				{
					boolean isLocked = KioskUtils.isLockTaskActive();
					if (isLocked)  // KIOSK MODE
					{
						connectivityReceiver = new BatteryMonitor(this, this);
						(connectivityReceiver.updateRunnable = connectivityReceiver::updateBatteryIcon).run();

						IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
						batteryIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
						batteryIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
						batteryIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

						// Registered on the monitor's own context, where onPause unregisters it.
						connectivityReceiver.context.registerReceiver(connectivityReceiver.updateTask, batteryIntentFilter);
						((View) syncIndicatorState.activeView).setVisibility(View.VISIBLE);
						// Returning here skips the hide at the end of the method.
						return;
					}
				}
			}
			((View) syncIndicatorState.activeView).setVisibility(View.GONE);
		}
	}

	public final void updateSyncIcons()
	{
		// The flag is read once: during a sync only the progress bar shows; afterwards the icon
		// shows the last result.
		boolean syncInProgress = MainSync.syncInProgress.isRunning();

		@SuppressWarnings("UnnecessaryLocalVariable")
		View progressBar = getProgressBar();

		ImageView syncIcon = getSyncIcon();
		ImageView syncStatusView = getSyncStatusView();

		// Refreshing the icons closes any open sync or Play services dialog, so this happens on
		// each resume and each midnight run.
		if (UiUtils.isDialogShowing(syncDialogFragment))
		{
			syncDialogFragment.dismiss();
		}

		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}

		if (syncIcon != null)
		{
			if (!syncInProgress)
			{
				// On success the icon also depends on the notifications sync, where any other
				// result shows the other-problem variant; network, server and auth errors tint
				// orange, and unlisted results tint red.
				switch(new MainSync().getSyncResult())
				{
				case SUCCESSO:
					syncIcon.clearColorFilter();
					syncIcon.setImageResource(ServerNotificationsSync.syncHelper.getSyncResult() == SyncResult.SUCCESSO ? R.drawable.ic_pin_sync : R.drawable.ic_pin_sync_other_problem);
					break;
				case DISPOSITIVO_NON_REGISTRATO:
					syncIcon.clearColorFilter();
					syncIcon.setImageResource(R.drawable.ic_pin_sync_login);
					break;
				case IO_EXCEPTION:
				case INTERNAL_SERVER_ERROR:
				case UNAUTHORIZED:
					syncIcon.setColorFilter(ContextCompat.getColor(this, R.color.arancione_scuro), PorterDuff.Mode.SRC_ATOP);
					syncIcon.setImageResource(R.drawable.ic_pin_sync_problem);
					break;
				case CONNESSIONE_ASSENTE:
					syncIcon.clearColorFilter();
					syncIcon.setImageResource(R.drawable.ic_pin_sync_no_connection);
					break;
				default:
					syncIcon.setColorFilter(ContextCompat.getColor(this, R.color.rosso), PorterDuff.Mode.SRC_ATOP);
					syncIcon.setImageResource(R.drawable.ic_pin_sync_problem);
				}
			}
			syncIcon.setVisibility(syncInProgress ? View.GONE : View.VISIBLE);
		}

		if (progressBar != null)
		{
			progressBar.setVisibility(syncInProgress ? View.VISIBLE : View.GONE);
		}

		if (syncStatusView != null)
		{
			int visibility = syncStatusView.getVisibility();
			// During a sync a visible status view only becomes invisible and keeps its space; a
			// gone view stays gone.
			if (syncInProgress)
			{
				if (visibility == View.VISIBLE)
				{
					syncStatusView.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				// Play services status: 0 = available, 1/2/3/9 = recoverable problems
				int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
				switch(status)
				{
				case 0:

					syncStatusView.setVisibility(View.GONE);

					break;
				case 1:
				case 2:
				case 3:
				case 9:

					syncStatusView.setColorFilter(ContextCompat.getColor(this, R.color.arancione_scuro), PorterDuff.Mode.SRC_ATOP);
					syncStatusView.setVisibility(View.VISIBLE);

					break;
				default:

					syncStatusView.setColorFilter(ContextCompat.getColor(this, R.color.rosso), PorterDuff.Mode.SRC_ATOP);
					syncStatusView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public final void showSyncDialog()
	{
		// An unregistered device is sent to LoginActivity for new credentials instead; any other
		// result shows the sync dialog and keeps it in syncDialogFragment.
		SyncResult result = new MainSync().getSyncResult();

		switch(result)
		{
			case DISPOSITIVO_NON_REGISTRATO:
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.putExtra("UPDATE_CREDENTIALS", true);
				startActivityForResult(loginIntent, DIALOG_ID_ERROR);
				break;
			default:

				SyncDialogFragment dialogFragment = new SyncDialogFragment();
				dialogFragment.show(getFragmentManager(), "SyncDialogFragment");
				syncDialogFragment = dialogFragment;
		}
	}

	public final void setupToolbar(Toolbar toolbar)
	{
		this.toolbar = toolbar;
		// Must run before the options menu is built, because onCreateOptionsMenu attaches the
		// badge to this toolbar.
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_toolbar_logo);
	}

	public final void setupSyncIndicator(View frameLayout, ImageView offlineView, View progressBar, int intColorAccent, int intColorAccentDark)
	{
		SyncIndicatorState state = new SyncIndicatorState();
		try
		{
			state.activeView = frameLayout;
			state.syncIcon = offlineView;
			state.counterView = progressBar;
			state.activeColor = ContextCompat.getColor(MyApplication.appContext, intColorAccent);
			state.oldColor = ContextCompat.getColor(MyApplication.appContext, intColorAccentDark);
			// complete is assigned after both color lookups, so if one throws, the exception is
			// logged and the state is stored without complete being set here.
			state.complete = frameLayout != null && offlineView != null && progressBar != null;
		}
		catch(Exception ex)
		{
			ErrorLogger.saveException(ex, true);
		}
		syncIndicatorState = state;
	}

	public final void loadUser()
	{
		if (this.autoLoadUser)
		{
			// Without a userId extra no task is started.
			Integer userId = getUserId();
			if (userId != null)
			{
				this.userTask = new PreviewSizeTask(this, userId);
				this.userTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	public final void updateBadge()
	{
		if (this.badgeDrawable != null)
		{
			// With a count of 3 the badge shows 3; with 0 it is hidden and the stored number stays
			// unchanged.
			if (this.badgeCount > 0)
			{
				this.badgeDrawable.setNumber(this.badgeCount);
				this.badgeDrawable.setVisible(true);
			}
			else
			{
				this.badgeDrawable.setVisible(false);
			}
		}
	}

	public Integer getUserId()
	{
		int intExtraUserId = getIntent().getIntExtra("userId", -1);
		// -1 marks an absent extra, so an intent that explicitly carries userId -1 is treated as
		// having no user.
		return intExtraUserId != -1 ? intExtraUserId : null;
	}

	public final void checkPlayServices(View rootView)
	{
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
		// Status 0 hides rootView; any other status leaves it alone and asks GoogleApiAvailability
		// for an error dialog, which may be null, and keeps it in dialog so onPause and
		// updateSyncIcons can dismiss it.
		switch(status)
		{
		case 0:

			rootView.setVisibility(View.GONE);

			break;
		default:

			Dialog dialog = googleApiAvailability.getErrorDialog(this, status, DIALOG_ID_PLAY_SERVICES_ERROR, null);
			this.dialog = dialog;
			if (dialog != null)
				dialog.show();

			break;
		}
	}

	public void showNoInfo()
	{
		// Called by the action_toastInfo menu item; subclasses may override it.
		UiUtils.showToast("NO INFO");
	}
}
