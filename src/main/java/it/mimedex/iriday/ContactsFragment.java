/*
 * Lists order groups for the jobs screen. getDetailType reports ORDER_GROUPS. After the parent's
 * setup, onActivityCreated builds an OrderGroupsAdapter from the order groups and session in the
 * inherited lavoriState, keeps it in the inherited adapter field and installs it on the inherited
 * recyclerView.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.os.Bundle;

import unnamed.EntityType;
import unnamed.CallbackHolder;
import unnamed.DebugLog;

public class ContactsFragment extends LavoriListFragment {
    static {
        DebugLog.makeLogTag("ContactsFragment");
    }

    public ContactsFragment() {}

    @Override
    public final EntityType getDetailType() {
        return EntityType.ORDER_GROUPS;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Runs the parent's setup first, since lavoriState and recyclerView are inherited fields
        // read below.
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        LavoriActivity.LavoriState lavoriState = this.lavoriState;
        OrderGroupsAdapter orderGroupsAdapter = new OrderGroupsAdapter();
        orderGroupsAdapter.activity = activity;
        orderGroupsAdapter.groups = lavoriState.orderGroups;
        orderGroupsAdapter.host = lavoriState.session;
        orderGroupsAdapter.modelHolder = new CallbackHolder(orderGroupsAdapter);
        adapter = orderGroupsAdapter;
        recyclerView.setAdapter(orderGroupsAdapter);
    }

    public ContactsFragment(int i) {}
}
