/*
 * Lists the current orders of the Lavori screen as a fragment whose detail type is ORDERS, binding
 * a CustomerOrdersAdapter to the orders and session held in the inherited lavoriState.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.os.Bundle;

import unnamed.EntityType;
import unnamed.CallbackHolder;
import unnamed.DebugLog;

public class CustomerOrderFragment extends LavoriListFragment
{
    static {
        DebugLog.makeLogTag("CustOrdFragment");
    }

    public CustomerOrderFragment() {}

    /**
     * The int argument is ignored, so this builds the same fragment as the no-argument
     * constructor.
     */
    public CustomerOrderFragment(int i) {}
    
    @Override
    public final EntityType getDetailType() {
        return EntityType.ORDERS;
    }
    
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = this.getActivity();
        final LavoriActivity.LavoriState lavoriState = this.lavoriState;
        final CustomerOrdersAdapter adapter = new CustomerOrdersAdapter();
        adapter.activity = activity;
        adapter.items = lavoriState.orders;
        adapter.orderData = lavoriState.session;
        adapter.listener = new CallbackHolder(adapter);
        this.adapter = adapter;
        this.recyclerView.setAdapter(adapter);
    }
}
