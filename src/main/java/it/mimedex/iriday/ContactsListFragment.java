/*
 * List fragment for the contacts detail type: after the activity is created, it builds a
 * ContactsAdapter over lavoriState's contacts and session and installs it on the inherited
 * recyclerView.
 */
package it.mimedex.iriday;

import android.os.Bundle;


import unnamed.DebugLog;
import unnamed.EntityType;
import unnamed.ItemCallback;

public
class ContactsListFragment
		extends LavoriListFragment
{
	private static final String TAG = DebugLog.makeLogTag( "ContactsFragment" );


	@Override
	public
	EntityType getDetailType()
	{
		return EntityType.CONTACTS;
	}


	@Override
	public
	void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// Creiamo l'adapter della lista
		ContactsAdapter contactsAdapter = new ContactsAdapter();
		contactsAdapter.activity = getActivity();
		contactsAdapter.items = lavoriState.contacts;
		contactsAdapter.lavoriState = lavoriState;
		contactsAdapter.session = lavoriState.session;
		// The click callback wraps the same adapter it is assigned to, so item clicks route back
		// to this adapter.
		contactsAdapter.clickListener = new ItemCallback( contactsAdapter );
		adapter = contactsAdapter;
		recyclerView.setAdapter( adapter );

	}


}
