/*
 * Supplies contact suggestions for a search field and stores the picked contact on the presenter's
 * ticket. onSearch reads `_id` and `Name` from `tContacts` through the provider's raw-query URI,
 * sorted by name and filtered by name only when a keyword is given. It wraps each row in a
 * TicketContact, which is the type onSelected casts each item back to before assigning it and
 * refreshing the presenter.
 */
package it.mimedex.iriday;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.Ticket;
import unnamed.TicketAdapter;
import unnamed.TicketContact;
import unnamed.SearchProviderBase;

public final class ContactSearchProvider extends SearchProviderBase {
	public final TicketAdapter presenter;

	public ContactSearchProvider(TicketAdapter presenter){
		this.presenter = presenter;
	}

	/**
	 * The item must be a TicketContact like those onSearch returns; any other type throws
	 * ClassCastException at the cast below.
	 */
	@Override public final void onSelected(Object item){
		TicketContact selected;

		selected = (TicketContact)item;
		((Ticket)presenter.data.ticket).contact = selected;
		// Refreshed after the assignment, so the form shows the new contact.
		presenter.refreshItems();
	}

	@Override public final ArrayList<Object> onSearch(String keyword){
		ArrayList<Object> suggestions = new ArrayList<>();
		TicketContact suggestion;
		String query;

		query = "SELECT _id, Name FROM tContacts";
		// A null or empty keyword leaves the query unfiltered, so every contact is listed by name.
		if(!TextUtils.isEmpty(keyword))
			query += " WHERE Name LIKE " + DbUtils.buildLikePattern(keyword, false);
		query += " ORDER BY Name";
		Cursor cursor = null;
		try {
			cursor = MyApplication.appContext.getContentResolver().query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
			// A null cursor yields an empty suggestion list rather than an error.
			if(cursor != null){
				while(cursor.moveToNext()){
					suggestions.add(suggestion = new TicketContact());
					suggestion.id = cursor.getInt(cursor.getColumnIndex("_id"));
					suggestion.name = cursor.getString(cursor.getColumnIndex("Name"));
				}
			}
		} finally {
			// Closing in finally releases the cursor even when reading a column throws.
			if(cursor != null)
				cursor.close();
		}
		return suggestions;
	}
}
