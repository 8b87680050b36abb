package unnamed;

/**
 * Progress of a pending "mark all as read" request.
 */
public enum ReadState {
    PENDING,
    SENT
}
