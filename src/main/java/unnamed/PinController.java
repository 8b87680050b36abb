package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import it.mimedex.iriday.MainSync;
import it.mimedex.iriday.PinActivity;
import it.mimedex.iriday.Settings;
import it.mimedex.iriday.UserInfo;

/**
 * State of the PIN screen, kept in a retained headless fragment ("PinHeadless") so that it survives
 * recreation: the logged user and what the profile allows (session), the data the prompt shows
 * (pinState), the running tasks and the login timeout.
 */
public class PinController extends Fragment {

    /** The logged user and the settings that apply to the login. */
    public static final class Session {
        public UserInfo user;
        public final Profile profile = new Profile();
        public Settings.AttendanceMode attendanceMode = Settings.AttendanceMode.getDefault();
        public NavigationType navigation = NavigationType.DEFAULT;

        public Integer getUserId() {
            return user == null ? null : user.id;
        }

        public void clear() {
            user = null;
        }
    }

    public static final class Profile {
        /** Seconds without interaction before the login is cleared. */
        public int loginExpiration = 60;
        public boolean deferredSync;
    }

    /** What the prompt of the logged user shows. */
    public static final class PinState {
        public AttendanceStatus attendanceStatus;
        public final MenuData menuData = new MenuData();
    }

    public static final class MenuData {
        /** The pinned choices of the prompt's grid. */
        public ArrayList<MainMenuItem> availableActions = new ArrayList<>();
        /** The other choices, offered by the MORE button. */
        public ArrayList<MainMenuItem> extraActions = new ArrayList<>();
        public ExpertiseState details = new ExpertiseState();
    }

    /**
     * Expertise areas the user may choose from (ids; none: the row stays hidden), the area in use
     * (an Expertise) and whether the user chose it (Session.loadExpertiseArea).
     */
    public static final class ExpertiseState {
        public final HashSet<Integer> items = new HashSet<>();
        public Object expertise;
        public boolean highlighted;

        public static ExpertiseState load(int userId) {
            it.mimedex.iriday.Session s = new it.mimedex.iriday.Session(userId, null, null, null);
            s.loadExpertiseArea(userId);
            ExpertiseState state = new ExpertiseState();
            state.items.addAll(s.settings.expertiseAreas.expertiseAreaIds);
            state.expertise = s.settings.expertiseAreas.expertise;
            state.highlighted = s.settings.expertiseAreas.expertiseSelected;
            return state;
        }
    }

    /** The views of one button of the prompt's menu. */
    public static final class MenuButton {
        public MainMenuItem action;
        public View container;
        public ImageView icon;
        public TextView label;
    }

    public final Session session = new Session();
    public final PinState pinState = new PinState();

    public AsyncTask<String, Void, Integer> loginTask;
    public AsyncTask<Void, Void, Void> checkTask;
    public AsyncTask<Void, Void, Boolean> pendingTask;

    /** A validation is running; the keypad stays disabled. */
    public boolean running;
    /** A validation result waits for the activity to be resumed. */
    public boolean handlePending;
    /** The code typed was a PIN (false: a badge). */
    public boolean pinValid;
    /** An attendance task is running; the prompt ignores clicks. */
    public boolean busy;
    /** The prompt shows its progress bar. */
    public boolean visible;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable timeout = this::close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The login expires loginExpiration seconds after the last interaction. */
    public final void restartTimeout() {
        handler.removeCallbacks(timeout);
        if (session.user != null) {
            handler.postDelayed(timeout, session.profile.loginExpiration * 1000L);
        }
    }

    public final void onUserAction() {
        restartTimeout();
    }

    /** Forgets the logged user and stops what runs for it. */
    public final void clearLogin() {
        handler.removeCallbacks(timeout);
        if (checkTask != null) {
            checkTask.cancel(false);
        }
        if (pendingTask != null) {
            pendingTask.cancel(false);
        }
        session.clear();
        pinState.attendanceStatus = null;
        busy = false;
        visible = false;
    }

    /** Cancels a validation still running and ends the login. */
    public final void cancelPin() {
        if (loginTask != null) {
            loginTask.cancel(false);
        }
        running = false;
        handlePending = false;
        close();
    }

    /** Ends the login and brings the keypad back. */
    public final void close() {
        clearLogin();
        PinActivity activity = (PinActivity) getActivity();
        if (activity != null && activity.resumed) {
            FragmentManager fm = activity.getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            activity.invalidateOptionsMenu();
            activity.updateKeypadState();
        }
    }

    /** Keeps the login alive; with reload the user's data are read again. */
    public final void refresh(boolean reload) {
        restartTimeout();
        if (reload && session.user != null) {
            if (checkTask != null) {
                checkTask.cancel(false);
            }
            checkTask = new PinCheckTask(this);
            checkTask.execute();
        }
    }

    public final void sync() {
        new MainSync().syncNow();
    }
}
