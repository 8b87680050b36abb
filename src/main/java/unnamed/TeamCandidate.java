package unnamed;

/** A user who may join the team; isFree is false when the user already works on the stage. */
public final class TeamCandidate extends TeamMember {
    public boolean isFree;

    public TeamCandidate(String firstName, int userId, String lastName) {
        super(firstName, userId, lastName);
    }
}
