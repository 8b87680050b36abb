package unnamed;

/**
 * A user's "mark all as read" request, kept until the notifications sync has sent it: PENDING when
 * made, SENT once a sync request carries it.
 */
public final class PendingReadState {
    public ReadState state;
    public int userId;
    public int topNotificationId;
    public long topShowingTimestamp;
}
