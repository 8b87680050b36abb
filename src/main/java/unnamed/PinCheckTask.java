/*
 * Refreshes the logged user's data off the main thread. The constructor captures the user id, and
 * doInBackground loads attendance, settings, menu and expertise areas into the task's own objects.
 * onPostExecute copies them into the controller's state and redraws a resumed prompt.
 */
package unnamed;

import android.app.Fragment;
import android.os.AsyncTask;

import it.mimedex.iriday.PinActivity;
import it.mimedex.iriday.mes.R;

/**
 * Reads again the attendance and the menu of the logged user (after a sync, a badge change or a
 * new photo) and redraws the prompt.
 */
public final class PinCheckTask extends AsyncTask<Void, Void, Void> {

    public final PinController controller;
    public final Integer userId;
    public AttendanceStatus attendanceStatus;
    public final PinController.Session session = new PinController.Session();
    public final PinController.MenuData menuData = new PinController.MenuData();

    public PinCheckTask(PinController controller) {
        this.controller = controller;
        // Captured now so the result can be checked against whoever is logged in when the task
        // ends; a null id makes the task do nothing.
        this.userId = controller.session.getUserId();
    }

    @Override
    public Void doInBackground(Void... params) {
        if (userId != null) {
            attendanceStatus = PinValidationTask.loadAttendanceStatus(userId);
            PinValidationTask.loadSettings(session, menuData);
            menuData.details = PinController.ExpertiseState.load(userId);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // A login that ended or changed meanwhile is not overwritten.
        if (userId == null || !userId.equals(controller.session.getUserId())) {
            return;
        }
        controller.pinState.attendanceStatus = attendanceStatus;
        // Only the two action lists, the expertise details and the attendance mode are copied; the
        // rest of the loaded data is discarded.
        controller.pinState.menuData.availableActions = menuData.availableActions;
        controller.pinState.menuData.extraActions = menuData.extraActions;
        controller.pinState.menuData.details = menuData.details;
        controller.session.attendanceMode = session.attendanceMode;
        // The prompt is redrawn only when it is the resumed fragment in the container; otherwise
        // the new state just waits in the controller.
        if (controller.getActivity() instanceof PinActivity) {
            Fragment f = controller.getActivity().getFragmentManager().findFragmentById(R.id.container);
            if (f instanceof it.mimedex.iriday.PinPromptFragment && f.isResumed()) {
                ((it.mimedex.iriday.PinPromptFragment) f).updatePinPrompt();
            }
        }
    }
}
