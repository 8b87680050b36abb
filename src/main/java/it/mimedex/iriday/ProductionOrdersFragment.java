/*
 * Lists production-order entities. It declares the entity type and, once the activity exists, sets
 * a ProductionOrdersAdapter over the inherited items as the inherited list view's adapter.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import unnamed.DebugLog;
import unnamed.EntityType;

public class ProductionOrdersFragment extends EntityListFragment {
	static {
		DebugLog.makeLogTag("OrdFragment");
	}

	@Override
	public final EntityType getEntityType() {
		return EntityType.PRODUCTION_ORDERS;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new ProductionOrdersAdapter((LavoriActivity)getActivity(), items);
		listView.setAdapter((ProductionOrdersAdapter) adapter);
	}
}
