/*
 * Shows the store movements menu, with four entries that start a load, unload or moving transfer
 * in StoreMovementsActivity or open the history screen. Each entry's container, icon and label are
 * kept in menuViews, so refresh can enable or disable them together from the loaded flag of the
 * activity's headless state. That state is read in onActivityCreated and dropped in onDetach. Each
 * resume calls refresh, so the menu reflects the current load state when it becomes visible.
 */
package it.mimedex.iriday;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.DebugLog;
import unnamed.ContainerFragment;
import unnamed.TransferType;

public class StoreMovementsMenuFragment extends ContainerFragment
        implements View.OnClickListener {
    private static final String TAG = DebugLog.makeLogTag("StoreMovMenuFrgm");

    /** Views to enable/disable according to the load state. */
    public final ArrayList<View> menuViews = new ArrayList<>();

    public StoreMovementsActivity.StoreMovementsHeadlessFragment storeState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a StoreMovementsActivity; this runs before onResume, so
        // refresh finds the state set.
        storeState = ((StoreMovementsActivity) getActivity()).headlessFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_store_movements_menu,
                container, false);
        menuViews.clear();
        // store menu
        View loadView = root.findViewById(R.id.loadView);
        // Only these four container views receive click listeners, and onClick matches their ids;
        // the icons and labels are added later only for enabling.
        menuViews.add(loadView);
        View unloadView = root.findViewById(R.id.unloadView);
        menuViews.add(unloadView);
        View movingView = root.findViewById(R.id.movingView);
        menuViews.add(movingView);
        View historyView = root.findViewById(R.id.historyView);
        menuViews.add(historyView);

        for (View menuView : menuViews)
            menuView.setOnClickListener(this);

        // onCreateView clears the list first, so each view recreation holds only the views of the
        // new hierarchy.
        menuViews.add(root.findViewById(R.id.loadIV));
        menuViews.add(root.findViewById(R.id.unloadIV));
        menuViews.add(root.findViewById(R.id.movingIV));
        menuViews.add(root.findViewById(R.id.historyIV));

        menuViews.add(root.findViewById(R.id.loadTV));
        menuViews.add(root.findViewById(R.id.unloadTV));
        menuViews.add(root.findViewById(R.id.movingTV));
        menuViews.add(root.findViewById(R.id.historyTV));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    @Override
    public void onDetach() {
        // Null after detach; refresh would then throw if called before the next
        // onActivityCreated.
        storeState = null;
        super.onDetach();
    }

    /**
     * Called on resume and by refresh, so the menu turns on once loaded becomes true.
     */
    @Override
    public void refresh() {
        // Before onCreateView the list is empty, so nothing is touched; afterwards all twelve
        // views follow storeState.loaded.
        for (View menuView : menuViews)
            menuView.setEnabled(storeState.loaded);
    }

    @Override
    public void onClick(View v) {
        // The three transfer entries map directly to TransferType values; the history entry swaps
        // fragments instead.
        if (v.getId() == R.id.loadView) {
            ((StoreMovementsActivity) getActivity()).startMovement(TransferType.LOAD);
        } else if (v.getId() == R.id.unloadView) {
            ((StoreMovementsActivity) getActivity()).startMovement(TransferType.UNLOAD);
        } else if (v.getId() == R.id.movingView) {
            ((StoreMovementsActivity) getActivity()).startMovement(TransferType.MOVING);
        } else if (v.getId() == R.id.historyView) {
            StoreMovementsActivity activity = (StoreMovementsActivity) getActivity();
            StoreHistoryFragment historyFragment = new StoreHistoryFragment();
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            // Replacing the container and adding to the back stack lets Back return to this menu,
            // which then resumes and refreshes.
            transaction.replace(R.id.container, historyFragment, "StoreMovementsHistoryFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
