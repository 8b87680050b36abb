package it.mimedex.iriday;

import android.os.Bundle;

import unnamed.DebugLog;
import unnamed.EntityType;

public
class ContactsListFragment
		extends BaseListFragment
{
	private static final String TAG = DebugLog.tag( "ContactsFragment" );


	@Override
	public
	EntityType getEntityType()
	{
		return EntityType.CONTACTS;
	}


	@Override
	public
	void onActivityCreated( Bundle savedInstanceState )
	{
		// The base class must run first, since it sets up listView and items used below.
		super.onActivityCreated( savedInstanceState );

		// Creiamo l'adapter della lista
		adapter = new ContactsAdapter( getActivity(), items );
		listView.setAdapter( adapter );

	}


}
