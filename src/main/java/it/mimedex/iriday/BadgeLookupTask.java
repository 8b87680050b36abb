/*
 * Looks up a badge code in the users table on a background thread and reports the matching user id
 * to a PIN cover dialog. doInBackground builds a quoted selection, reads the first matching row's
 * _id (or null) and waits briefly. onPostExecute then runs on the main thread: it re-enables input
 * and, when closeOnMatch is set, either dismisses the dialog on a match or flashes its PIN views.
 * It then passes a match to the listener activity. The dialog field must be assigned before
 * execute, because onPostExecute reads it without a null check.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.AttendanceStatus;
import unnamed.PinCoverFragment;
import unnamed.PinCoverListener;
import unnamed.ViewAnimatorListener;
import unnamed.ViewInflater;

public final class BadgeLookupTask extends AsyncTask<String, Void, Integer>
{
    public PinCoverFragment dialog;
    
    @Override
    public final Integer doInBackground(final String... array) {
        // Only the first argument is used as the badge; any extra arguments are ignored.
        final String s = array[0];
        final String[] columns = { "_id" };
        Integer value = null;
        // quotes are doubled so the badge stays inside the SQL literal
        final String selection = ViewInflater.concat("Badge = '", s == null ? null : s.replace("'", "''"), "'");
        // A limit=1 query parameter is appended to the users URI, and in any case only the first
        // row is read through moveToNext.
        final Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.USERS_WRAP.getUri(), "limit", "1");
        Cursor query = null;
        try {
            query = MyApplication.appContext.getContentResolver().query(uri, columns, selection, null, (String)null);
            // A null cursor or an empty result leaves value null, which onPostExecute treats as an
            // unknown badge.
            if (query != null && query.moveToNext()) {
                value = query.getInt(query.getColumnIndex("_id"));
            }
        }
        finally {
            // The finally block closes the cursor even when query or getInt throws.
            if (query != null) {
                query.close();
            }
        }
        // short pause before the result is shown
        try {
            Thread.sleep(300L);
        }
        catch (InterruptedException ex) {
            // An interrupted sleep is logged, and the lookup result is still returned.
            ErrorLogger.saveException(ex, true);
        }
        return value;
    }
    
    @Override
    public final void onPostExecute(final Integer userId) {
        final PinCoverFragment dialog = this.dialog;
        // When the dialog is no longer resumed nothing happens: input stays disabled, no animation
        // runs and the listener never hears of a match.
        if (!dialog.isResumed()) {
            return;
        }
        dialog.setInputEnabled(true);
        if (dialog.closeOnMatch) {
            if (userId != null) {
                dialog.dismiss();
            }
            else {
                // unknown badge: flash the PIN views red
                final int red = ContextCompat.getColor(MyApplication.appContext, R.color.rosso);
                final ArrayList<Animator> list = new ArrayList<>();
                final View[] views = dialog.pinViews;
                for (int i = 0; i < views.length; i++) {
                    final View view = views[i];
                    int baseColor;
                    // Colors alternate by index: index 0 uses evenColor, 1 uses oddColor and 2
                    // uses evenColor, so each view returns to its own base color after the flash.
                    if (i % 2 > 0) {
                        baseColor = dialog.oddColor;
                    }
                    else {
                        baseColor = dialog.evenColor;
                    }
                    final ObjectAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor", new int[] { baseColor, red, baseColor });
                    list.add(animator);
                    animator.setDuration(150L);
                    // ArgbEvaluator blends the alpha, red, green and blue channels separately;
                    // without it ofInt would interpolate the packed int and pass through unrelated
                    // colors.
                    animator.setEvaluator(new ArgbEvaluator());
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addListener(new ViewAnimatorListener(view, (byte)0));
                }
                final AnimatorSet set = new AnimatorSet();
                set.playTogether(list.toArray(new ObjectAnimator[0]));
                set.start();
            }
        }
        // The listener is cast to LavoriActivity, so any other listener type throws here; a null
        // userId leaves the activity untouched.
        final PinCoverListener listener = dialog.listener;
        if (listener != null) {
            final LavoriActivity lavoriActivity = (LavoriActivity)listener;
            if (userId != null) {
                lavoriActivity.headless.userState.attendance = new AttendanceStatus(userId);
                lavoriActivity.invalidateOptionsMenu();
                lavoriActivity.startUserLoad();
                lavoriActivity.headless.setUser(userId);
            }
        }
    }
}
