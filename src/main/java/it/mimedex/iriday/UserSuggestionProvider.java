package it.mimedex.iriday;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.NavigationEvent;
import unnamed.NavigationTarget;
import unnamed.SuggestionBase;
import unnamed.TicketPresenter;
import unnamed.TicketUser;

/**
 * Suggests enabled users for the ticket being edited.
 */
public final class UserSuggestionProvider extends SuggestionBase {
    public final TicketPresenter ticketPresenter;

    public UserSuggestionProvider(TicketPresenter presenter) {
        ticketPresenter = presenter;
    }

    @Override
    public final void onSuggestionPicked(Object suggestion) {
        // The picked user becomes the ticket's user, then navigation returns to the ticket
        // manager.
        TicketUser selectedUser = (TicketUser) suggestion;
        ticketPresenter.state.ticket.user = selectedUser;
        ticketPresenter.navigate(new NavigationEvent(NavigationTarget.TICKET_MANAGER));
    }

    @Override
    public final ArrayList getSuggestions(String text) {
        String query;
        // Empty text lists every enabled user. Otherwise the text is matched against the first or
        // last name.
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
        // Sorted by last name, then first name.
        query += " ORDER BY LastName, FirstName";

        ArrayList<TicketUser> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = MyApplication.appContext.getContentResolver().
                    query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);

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
