/*
 * Base for dialogs that LavoriActivity can refresh. While resumed, a dialog registers itself as
 * the activity's refreshDialog; on pause it clears that field only if the field still points to
 * itself.
 */
package it.mimedex.iriday;

import android.app.DialogFragment;

import unnamed.DebugLog;

public abstract class RefreshableDialogFragment extends DialogFragment {

    static {
        DebugLog.makeLogTag("LaRefreshableDF");
    }

    public abstract void refreshContent();

    @Override
    public void onResume() {
        super.onResume();
        LavoriActivity a = (LavoriActivity) getActivity();
        if (a!=null) {
            a.refreshDialog = this;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        LavoriActivity a = (LavoriActivity) getActivity();
        // The identity check keeps a newer dialog's registration when that dialog resumed before
        // this one paused.
        if (a!=null && a.refreshDialog == this) {
            a.refreshDialog = null;
        }
    }
}
