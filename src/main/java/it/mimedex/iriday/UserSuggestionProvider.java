/*
 * Suggests enabled users for a ticket's manager and stores the one picked. onSearch builds a raw
 * query over tUsers without disabled users; when text is given it filters first or last name with
 * a LIKE pattern from DbUtils.buildLikePattern, and it sorts by last name, then first name.
 * onSelected sets the chosen TicketUser as the ticket's manager and refreshes the presenter's
 * items.
 */
package it.mimedex.iriday;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.SearchProviderBase;
import unnamed.TicketAdapter;
import unnamed.TicketUser;

public final class UserSuggestionProvider extends SearchProviderBase {
    public final TicketAdapter ticketPresenter;

    public UserSuggestionProvider(TicketAdapter presenter) {
        ticketPresenter = presenter;
    }

    @Override
    public final void onSelected(Object suggestion) {
        // The picked user becomes the ticket's manager, then the form shows it.
        TicketUser selectedUser = (TicketUser) suggestion;
        ticketPresenter.data.ticket.manager = selectedUser;
        ticketPresenter.refreshItems();
    }

    @Override
    public final ArrayList onSearch(String text) {
        String query;
        // TextUtils.isEmpty is true for both null and "", so either one lists every enabled user.
        if (!TextUtils.isEmpty(text)) {
            String value = DbUtils.buildLikePattern(text, false);
            query =
                    "SELECT _id, FirstName, LastName" +
                    " FROM tUsers" +
                    " WHERE" +
                    " IsDisabled = 0 AND" +
                    " ( FirstName LIKE " + value +
                    " OR LastName LIKE " + value + ")";
        } else {
            query =
                    "SELECT _id, FirstName, LastName" +
                    " FROM tUsers" +
                    " WHERE IsDisabled = 0";
        }
        // The sort is appended after either WHERE clause, so both branches return users in the
        // same order.
        query += " ORDER BY LastName, FirstName";

        ArrayList<TicketUser> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = MyApplication.appContext.getContentResolver().
                    query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);

            // A null cursor gives an empty list, never null.
            if (cursor != null) while (cursor.moveToNext()) {
                TicketUser user = new TicketUser();
                users.add(user);
                user.id = cursor.getInt(cursor.getColumnIndex("_id"));
                user.firstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                user.lastName = cursor.getString(cursor.getColumnIndex("LastName"));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return users;
    }

}
