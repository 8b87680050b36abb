package unnamed;

/** One row of the team list: a text (message/header/no items), a member or a candidate. */
public final class TeamRow {
    public final TeamRowType type;
    public String message;
    public TeamMember member;
    public TeamCandidate candidate;

    public TeamRow(TeamRowType type) {
        this.type = type;
    }
}
