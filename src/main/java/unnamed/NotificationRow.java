package unnamed;

/**
 * A row of the notifications list: a notification, or the BOTTOM row that loads older ones.
 */
public final class NotificationRow {
    public final PanelLocation type;
    public NotificationItem item;

    public NotificationRow(PanelLocation type) {
        this.type = type;
    }
}
