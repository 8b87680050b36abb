/*
 * Counts one user's unread notifications whose showing time has already passed, using a single
 * count(*) query through the provider. The cursor is closed by try-with-resources.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;

import unnamed.TimeSync;

/**
 * The count shown on the toolbar's notification badge: the user's unread notifications already due.
 */
public abstract class NotificationIconHelper {

    public static int queryUnreadCount(ContentResolver contentResolver, int userId) {
        try (Cursor cursor = contentResolver.query(IridayProvider.UriTarget.NOTIFICATIONS_FOR_USERS.getUri(),
                new String[]{"count(*)"},
                "tNotificationTargetUsers.UserId = ? AND tNotificationTargetUsers.IsRead = 0 AND tNotifications.ShowingTimestamp < ?",
                new String[]{Integer.toString(userId), Long.toString(TimeSync.getTime())}, null)) {
            // A null cursor or an empty result gives 0.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
