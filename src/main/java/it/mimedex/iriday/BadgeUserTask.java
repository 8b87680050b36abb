/*
 * Looks up the user that matches a scanned badge, and then reacts in the PIN keypad dialog.
 * doInBackground queries the users provider for one user id with that badge, then sleeps briefly
 * before returning. If the dialog is still resumed, onPostExecute re-enables its keys. When it is
 * shown as a dialog, it is dismissed if a user was found, or its keys flash red if not. When its
 * host is set and a user was found, the host LavoriActivity's session is switched to that user.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.SaveAnimationListener;
import unnamed.PinKeypadDialogFragment;
import it.mimedex.iriday.UserInfo;

public final class BadgeUserTask extends AsyncTask<String, Void, Integer>
{
	public final PinKeypadDialogFragment dialog;
	
	public BadgeUserTask(PinKeypadDialogFragment dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final Integer doInBackground(String... params)
	{
		String[] columns = { "_id" };
		Integer result = null;
		// The badge string is quoted with sqlEscapeString before it goes into the selection, and
		// the "limit" parameter asks the provider for one row. If no row matches, the result stays
		// null, which means the badge was not recognized.
		String selection = "Badge = " + DatabaseUtils.sqlEscapeString(String.valueOf(params[0]));
		Uri uri = UriTarget.USERS_WRAP.getUri().buildUpon()
			.appendQueryParameter("limit", "1")
			.build();
		Cursor cr = null;
		try
		{
			cr = MyApplication.appContext.getContentResolver().query(uri, columns, selection, null, null);
			if (cr != null && cr.moveToNext())
				result = cr.getInt(cr.getColumnIndex("_id"));
		}
		finally
		{
			if (cr != null)
				cr.close();
		}

		//Aspetta un po'
		try
		{
			// Waits 300 ms before returning the result. An interrupt is logged and does not stop
			// the task.
			Thread.sleep(300);
		}
		catch (InterruptedException e)
		{
			ErrorLogger.saveException(e, true);
		}

		return result;
	}
	
	@Override
	public final void onPostExecute(Integer result)
	{
		//Se è nulla, reazione di errore, altrimenti chiudi e prosegui con la login.
		if (dialog.isResumed())
		{
			dialog.setKeysEnabled(true);
			
			if (dialog.isDialog)
			{
				if (result != null)
					dialog.dismiss();
				else
				{
					int backgroundColor = ContextCompat.getColor(MyApplication.appContext, R.color.rosso);
					List<Animator> animators = new ArrayList<>();
					for (int i = 0, n = dialog.keyViews.length; i < n; i++)
					{
						View iv = dialog.keyViews[i];
						int timesToLoop = 0;
						// Each key starts and ends on its own colour, taken by index parity (odd
						// indexes use enabledButtonColor, even ones use oddButtonColor), and
						// passes through red in between. All keys animate together for 150 ms.
						int startColor = (i % 2) > 0 ? dialog.enabledButtonColor : dialog.oddButtonColor;
						int endColor = startColor;
						ObjectAnimator anim = ObjectAnimator.ofInt(iv, "backgroundColor", startColor, backgroundColor, endColor);
						animators.add(anim);
						anim.setDuration(150);
						anim.setEvaluator(new ArgbEvaluator());
						anim.setInterpolator(new AccelerateDecelerateInterpolator());
						anim.addListener(new SaveAnimationListener(iv, timesToLoop));
					}
					
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.playTogether((Animator[])animators.toArray(new ObjectAnimator[0]));
					animatorSet.start();
				}
			}

			if (dialog.host != null)
			{
				LavoriActivity actualActivity = (LavoriActivity)dialog.host;
				if (result != null)
				{
					// The host's session user is replaced, its menu and user display are
					// refreshed, and the new userId is stored in the headless arguments before the
					// expiry is scheduled.
					actualActivity.headless.session.user = new UserInfo(result);
					actualActivity.invalidateOptionsMenu();
					actualActivity.showUser(actualActivity.headless.session.user);
					// The screen's session now belongs to the badge's user, whose login expiry
					// starts from here.
					actualActivity.headless.getArguments().putInt("userId", result);
					actualActivity.headless.scheduleExpiry();
				}
			}
		}
	}
}
