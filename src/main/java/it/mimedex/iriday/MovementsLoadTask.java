/*
 * Builds a Session for the fragment's user in the background. On the UI thread it then copies that
 * session into the headless fragment's movementData and marks the fragment loaded. If an activity
 * is attached, it also shows the user and refreshes the fragment in the container.
 */
package it.mimedex.iriday;

import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import unnamed.ContainerFragment;
import unnamed.LoadState;

public final class MovementsLoadTask extends AsyncTask<Void, Void, Void> {
    public final StoreMovementsActivity.StoreMovementsHeadlessFragment fragment;
    public Session loadedData;

    public MovementsLoadTask(StoreMovementsActivity.StoreMovementsHeadlessFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        loadedData = Session.create(fragment.getUserId());
        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        fragment.movementData.copyFrom(loadedData);
        LoadState state = LoadState.NOT_EXECUTED;
        fragment.loaded = true;

        // The data and the loaded flag are set before this check, so they are stored even when no
        // activity is attached.
        StoreMovementsActivity activity = (StoreMovementsActivity) fragment.getActivity();
        if (activity != null) {
            activity.showUser(activity.headlessFragment.movementData.user);

            ContainerFragment f = (ContainerFragment) activity.getFragmentManager().findFragmentById(R.id.container);
            if (f != null) {
                f.refresh();
            }
        }
    }
}
