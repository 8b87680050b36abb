package unnamed;

/**
 * Type of a server notification, by the TypeId the server sends; an unknown id reads as UNKNOWN.
 */
public enum NotificationType {
    UNKNOWN(0),
    DEADLINE(1),
    REMINDER(2),
    RECURRENCE(3),
    TICKET(4),
    MAILLOG(5),
    ORDER(6),
    SYSTEMNOTIFICATION(7),
    INFO(8),
    UNDERSTOCK(9),
    UNDERSTOCK_NOMATERIAL(10),
    COMPLETE(11),
    STOP(12);

    public final int id;

    NotificationType(int id) {
        this.id = id;
    }

    public static NotificationType get(int id) {
        for (NotificationType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
