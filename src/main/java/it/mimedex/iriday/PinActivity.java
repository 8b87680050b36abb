/*
 * Turns main-menu choices into launches of other screens, passing the user id and login expiration
 * from pinController's session as intent extras. onResult is the entry point: it first reports the
 * user action to pinController, then opens the extra-actions menu dialog, starts a navigation or a
 * feature activity, or on ANNULLA clears the login and closes dialogs. onCreate finds the two
 * dialog fields again by tag after the activity is recreated, so clearDialogs can still dismiss
 * them. keepLoginOnNavigation decides whether entering ACTIVITIES in real-time mode also clears
 * the login.
 */
package it.mimedex.iriday;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import it.mimedex.iriday.mes.R;
import unnamed.CompanyEnum;
import unnamed.MainMenuItem;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.NavigationType;
import unnamed.ResultCallback;
import unnamed.UserMenuDialogFragment;

public class PinActivity extends BasePinActivity implements ResultCallback
{
	public UserMenuDialogFragment userMenuDialog = null;
	public DialogFragment expertiseAreaDialog = null;
	public boolean keepLoginOnNavigation = true;

	public PinActivity()
	{
		// With this set to false, clearDialogs returns before it looks at the PIN prompt fragment,
		// unless the flag is later set to true.
		usePinPrompt = false;
	}

	@Override
	public final void clearDialogs()
	{
		if (userMenuDialog != null)
		{
			userMenuDialog.dismiss();
			userMenuDialog = null;
		}
		if (expertiseAreaDialog != null)
		{
			expertiseAreaDialog.dismiss();
			expertiseAreaDialog = null;
		}

		// The login task is cancelled with cancel(false), so a task already running is marked
		// cancelled but not interrupted.
		pinController.restartTimeout();
		if (pinController.loginTask != null)
		{
			pinController.loginTask.cancel(false);
		}

		if (!usePinPrompt)
		{return;}

		// The PIN prompt is dismissed only when it is the fragment now in the container;
		// popBackStackImmediate runs at once, so the prompt is gone before this method returns.
		Fragment f = getFragmentManager().findFragmentById(R.id.container);
		if ("PinPromptFragment".equals(f.getTag()))
		{
			if (pinDialog != null)
			{
				pinDialog.dismiss();
				pinDialog = null;
			}
			getFragmentManager().popBackStackImmediate();
		}
	}

	/**
	 * Every extra is read from the session before clearLogin runs, so a refresh never leaves the
	 * intent without a user id or expiration.
	 */
	public final void startNavigation(final MesMode mesMode, final NavigationPath menuType,
	                                  final NavigationType navTree, final boolean refreshPending)
	{
		pinController.restartTimeout();
		final Intent i = new Intent(this, LavoriActivity.class);
		i.putExtra("userId", pinController.session.user.id);
		i.putExtra("navigationPath", menuType);
		i.putExtra("navigation", navTree);
		i.putExtra("mesMode", mesMode);
		i.putExtra("loginExpiration", pinController.session.profile.loginExpiration);
		if (refreshPending)
		{
			pinController.clearLogin();
		}

		// With no navigation tree nothing starts, but the login is still cleared if refreshPending
		// was true.
		if (navTree != null)
		{
			startActivity(i);
		}
	}

	/**
	 * Returns false, not a null error, when there is no session or no profile yet.
	 */
	public final boolean isDeferredSync()
	{
		return ((pinController.session != null) && (pinController.session.profile != null)
		        && pinController.session.profile.deferredSync);
	}

	@Override
	public final void onResult(MainMenuItem item, boolean pausedAtHome)
	{
		pinController.onUserAction();

		if (item != null)
		{
			switch (item)
			{
				case MORE:
					// The list holds the profile's extra actions followed by ANNULLA as the last
					// entry.
					final ArrayList<MainMenuItem> entries = new ArrayList<MainMenuItem>();
					entries.addAll(pinController.pinState.menuData.extraActions);
					entries.add(MainMenuItem.ANNULLA);

					// The flag passed to showMenu is false only when the attendance mode has a
					// constraint and attendance is not yet recorded, and true in every other case.
					userMenuDialog =
							UserMenuDialogFragment.showMenu(this, entries,
							             !(pinController.session.attendanceMode
									               .isWithAttendanceConstraint()
							               && !pinController.pinState.attendanceStatus.recorded));
					break;

				case REPORTS:
					startNavigation(MesMode.DEFERRED_REPORT_INSERT, NavigationPath.DEFAULT,
					                pinController.session.navigation, false);
					break;

				case ACTIVITIES:
					// With deferred sync the login is always kept; in real time it is cleared only
					// if keepLoginOnNavigation is false. For example, a GIESSE device without
					// deferred sync passes refreshPending = true.
					startNavigation((isDeferredSync() ? MesMode.DEFERRED_NAVIGATION
									               : MesMode.REAL_TIME),
					                NavigationPath.DEFAULT, pinController.session.navigation,
					                (!isDeferredSync() && !keepLoginOnNavigation));
					break;

				case MACHINES:
					startNavigation((isDeferredSync() ? MesMode.DEFERRED_NAVIGATION
									               : MesMode.REAL_TIME),
					                NavigationPath.MACHINES_ACTIVITIES, pinController.session.navigation, false);
					break;

				case LABELS:
					pinController.restartTimeout();
					final Intent print = new Intent(this, PrintActivity.class);
					print.putExtra("userId", pinController.session.user.id);
					print.putExtra("loginExpiration", pinController.session.profile.loginExpiration);
					print.putExtra("caller", PrintActivity.PrintCaller.MAIN_MENU);
					startActivity(print);
					break;

				case MAINTENANCES:
					pinController.restartTimeout();
					final Intent is = new Intent(this, MaintenancesActivity.class);
					is.putExtra("userId", pinController.session.getUserId());
					is.putExtra("loginExpiration", pinController.session.profile.loginExpiration);
					startActivity(is);
					break;

				case TICKETS:
					pinController.restartTimeout();
					final Intent tickets = new Intent(this, TicketsActivity.class);
					tickets.putExtra("userId", pinController.session.getUserId());
					tickets.putExtra("loginExpiration", pinController.session.profile.loginExpiration);
					startActivity(tickets);
					break;

				case STORE:
					pinController.restartTimeout();
					final Intent w = new Intent(this, StoreMovementsActivity.class);
					w.putExtra("userId", pinController.session.user.id);
					w.putExtra("loginExpiration", pinController.session.profile.loginExpiration);
					startActivity(w);
					break;

				case SHIPMENTS_CHECK:
					pinController.restartTimeout();
					final Intent e = new Intent(this, ShipmentsCheckActivity.class);
					e.putExtra("userId", pinController.session.getUserId());
					e.putExtra("loginExpiration", pinController.session.profile.loginExpiration);
					startActivity(e);
					break;

				case ANNULLA:
					// If the menu was dismissed while paused at home, the login and dialogs are
					// left as they are.
					if (!pausedAtHome)
					{
						pinController.clearLogin();
						clearDialogs();
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only for GIESSE does entering ACTIVITIES in real-time mode log the user out.
		if (CompanyEnum.GIESSE.isThisCompany())
		{
			keepLoginOnNavigation = false;
		}

		// Shown dialog fragments survive recreation in the fragment manager, so they are found by
		// tag here; each field is null if its dialog was not showing.
		userMenuDialog = (UserMenuDialogFragment)getFragmentManager().findFragmentByTag("UserMenuDF");
		expertiseAreaDialog =
				(DialogFragment)getFragmentManager().findFragmentByTag("ExpertiseAreaSelectDialogFragment");
	}

}
