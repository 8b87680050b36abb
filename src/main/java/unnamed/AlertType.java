package unnamed;

/**
 * Alert level of a server notification, by the AlertTypeId the server sends; an unknown id reads as
 * INFO.
 */
public enum AlertType {
    INFO(0),
    SUCCESS(1),
    WARNING(2),
    DANGER(3);

    public final int id;

    AlertType(int id) {
        this.id = id;
    }

    public static AlertType get(int id) {
        for (AlertType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return INFO;
    }
}
