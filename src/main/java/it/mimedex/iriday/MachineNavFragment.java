/*
 * Lists machines in the inherited recycler view. After the base class finishes onActivityCreated,
 * it builds a MachinesAdapter from the host activity and the shared lavoriState, and wires item
 * callbacks to that adapter. It then stores the adapter in the inherited field and sets it on the
 * view.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import unnamed.EntityType;
import unnamed.ItemCallback;
import unnamed.DebugLog;

public class MachineNavFragment extends LavoriListFragment {
    @SuppressWarnings("unused")
    private static final String TAG = DebugLog.makeLogTag("MachineNavFrg");

    public MachineNavFragment() {}

    /**
     * Ignores its argument and behaves like the no-argument constructor.
     */
    public MachineNavFragment(int i) {}

    @Override
    public final EntityType getDetailType() {
        return EntityType.MACHINES;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LavoriActivity activity = (LavoriActivity) getActivity();
        LavoriActivity.LavoriState s = lavoriState;

        MachinesAdapter adapter = new MachinesAdapter();
        adapter.activity = activity;
        adapter.machines = s.machines;
        adapter.settings = s.session;
        adapter.callbacks = new ItemCallback(adapter);
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }
}
