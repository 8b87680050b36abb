/*
 * Retained headless fragment that keeps session data and a login expiry timer across activity
 * recreation. scheduleExpiry clears the handler and, when the arguments carry a user id and a
 * non-zero loginExpiration in seconds, posts a logout on the attached BaseMesActivity after that
 * many seconds. expiryArmable gates restarts: stopExpiry and tearDownSession clear it and cancel
 * the timer, so onResume does not re-arm the timer until scheduleExpiry is called directly.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import unnamed.PendingRequest;
import unnamed.SessionData;
import unnamed.DebugLog;

public abstract class SessionFragment extends Fragment {

    /**
     * False means the expiry is on hold. Only scheduleExpiry sets it back to true, and only when
     * it actually posts a timer.
     */
    public boolean expiryArmable = true;
    public Handler handler;

    public final SessionData sessionState = new SessionData();
    /** A navigation asked for while the activity was not resumed, replayed in onPostResume. */
    public final PendingRequest pendingNavigation = new PendingRequest();

    static {
        DebugLog.makeLogTag("MesHeadlessBase");
    }

    public Integer getUserId() {
        Bundle b = getArguments();
        // A stored -1 is indistinguishable from an absent key; both yield null.
        int i = b.getInt("userId", -1);
        Integer userId = null;
        if (i != -1) {
            userId = i;
        }
        return userId;
    }

    public int getLoginExpiration() {
        Bundle b = getArguments();
        return b.getInt("loginExpiration", 0);
    }

    public final void scheduleExpiry() {
        Integer userId = getUserId();
        int expiration = getLoginExpiration();
        // Any earlier pending expiry is dropped first. With no user or a zero expiration, the
        // timer stays off.
        handler.removeCallbacksAndMessages(null);
        if (userId != null && expiration != 0) {
            expiryArmable = true;
            // When the login expires, the screen logs the user out.
            Runnable a = () -> {
				Fragment timerFragment = this;
				if (timerFragment.getActivity() != null) {
					((BaseMesActivity) timerFragment.getActivity()).logout();
				}
            };
            // The delay is based on uptimeMillis; e.g. loginExpiration 300 fires 300000 ms later.
            // Uptime stops during deep sleep, so time spent asleep is not counted.
            handler.postAtTime(a, SystemClock.uptimeMillis() + expiration * 1000);
        }
    }

    public final void restartExpiryTimer() {
        if (!isExpiryOnHold()) {
            scheduleExpiry();
        }
    }
    public boolean isExpiryOnHold() {
        return !expiryArmable;
    }

    public final void cancelExpiry() {
        handler.removeCallbacksAndMessages(null);
    }
    public final void stopExpiry() {
        expiryArmable = false;
        cancelExpiry();
    }
    public void tearDownSession() {
        expiryArmable = false;
        cancelExpiry();
        SessionData sessionState = this.sessionState;
        sessionState.loaded = false;
        sessionState.data = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the handler, session data and pending timer through
        // configuration changes, so onDestroy runs only when the fragment is really removed.
        setRetainInstance(true);
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        tearDownSession();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        restartExpiryTimer();
    }
}
