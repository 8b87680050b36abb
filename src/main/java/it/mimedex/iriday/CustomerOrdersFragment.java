/*
 * Lists customer orders: it gives ORDERS as the base list fragment's entity type and, once the
 * activity exists, wraps the base's listData in a CustomerOrdersAdapter on the recycler view.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import unnamed.DebugLog;
import unnamed.EntityType;

public class CustomerOrdersFragment extends BaseListFragment
{
	static
	{
		DebugLog.makeLogTag("CustOrdFragment");
	}

	@Override
	public final EntityType createDataSource()
	{
		return EntityType.ORDERS;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		CustomerOrdersAdapter adapter = new CustomerOrdersAdapter(getActivity(), listData);
		this.adapter = adapter;
		recyclerView.setAdapter(adapter);
	}

}
