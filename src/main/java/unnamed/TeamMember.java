package unnamed;

/** A user in the team of the current activity (syncKey = the member's activity). */
public class TeamMember {
    public final String firstName;
    public final int userId;
    public final String lastName;
    public String syncKey;

    public TeamMember(String firstName, int userId, String lastName) {
        this.firstName = firstName;
        this.userId = userId;
        this.lastName = lastName;
    }

    public String getName() {
        return UiUtils.joinNonEmpty(firstName, lastName, false);
    }
}
