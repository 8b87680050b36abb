package it.mimedex.iriday;

import android.app.Activity;
import android.content.Intent;

/**
 * Closes the camera screen after two minutes without interaction, with the timeout result the PIN
 * prompt expects; if the screen is in background it closes when it resumes.
 */
public final class TimeoutRunnable implements Runnable {
    public final CameraActivity.CameraHeadlessFragment fragment;

    public TimeoutRunnable(CameraActivity.CameraHeadlessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.sessionExpired = true;
        CameraActivity activity = (CameraActivity) fragment.getActivity();
        if (activity != null && activity.resumed) {
            activity.setResult(Activity.RESULT_CANCELED, new Intent("it.mimedex.iriday.PinPromptFragment.action.TEMPO_SCADUTO"));
            activity.finish();
        }
    }
}
