package unnamed;

import java.util.HashSet;

import it.mimedex.iriday.TeamManagementDialog;

/** State of the team dialog: loaded data and the pending removals / additions (user ids). */
public final class TeamModel {
    public TeamManagementDialog dialog;
    public Integer maxUsers;
    public HashSet<Integer> removedIds = new HashSet<>();
    public HashSet<Integer> addedIds = new HashSet<>();
    public TeamData data;
    public Integer selectedId;

    /** Users active on the stage once the pending changes are saved. */
    public int activeCount() {
        return (data == null ? 0 : data.activeUserCount) - removedIds.size() + addedIds.size();
    }
}
