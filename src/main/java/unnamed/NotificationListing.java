package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The user's notifications as last loaded: list rows (newest first), items by id, the oldest item
 * and the unread count.
 */
public final class NotificationListing {
    public final ArrayList<NotificationRow> rows = new ArrayList<>();
    public final SparseArray<NotificationItem> itemsById = new SparseArray<>();
    public NotificationItem lastItem;
    public int unreadCount;
}
