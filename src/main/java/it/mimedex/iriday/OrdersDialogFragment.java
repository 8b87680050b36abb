/*
 * List fragment that shows the production orders of the shared LavoriState. After the parent's
 * onActivityCreated has run, it builds a ProductionOrdersAdapter. The adapter is wired to the
 * activity and to the state's orders list, image loader and session. It is then installed on the
 * inherited recycler view.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import java.util.ArrayList;

import unnamed.EntityType;
import unnamed.CallbackHolder;
import unnamed.ItemCallback;
import unnamed.DebugLog;

public class OrdersDialogFragment extends LavoriListFragment {
    static {
        DebugLog.makeLogTag("OrdFragment");
    }

    public OrdersDialogFragment() {
    }

    public OrdersDialogFragment(int i) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        LavoriActivity activity = (LavoriActivity) getActivity();

        LavoriActivity.LavoriState state = lavoriState;
        ProductionOrdersAdapter ordersAdapter = new ProductionOrdersAdapter();
        ordersAdapter.orders = new ArrayList<>();
        ordersAdapter.activity = activity;
        // The adapter holds the state's list object itself, not a copy, so later changes to
        // state.productionOrders are visible to it.
        ordersAdapter.orders = state.productionOrders;
        ordersAdapter.imageCache = state.imageLoader;
        ordersAdapter.session = state.session;
        ordersAdapter.rowListener = new ItemCallback(ordersAdapter);
        ordersAdapter.rowCallbacks = new CallbackHolder(ordersAdapter);
        adapter = ordersAdapter;
        recyclerView.setAdapter(adapter);

    }

    @Override
    public final EntityType getDetailType() {
        // Reports production orders as this fragment's detail type to code that asks for it.
        return EntityType.PRODUCTION_ORDERS;
    }
}
