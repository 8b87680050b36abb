package unnamed;

import java.util.ArrayList;

/** What TeamManagementTask reads: the user's activity, its team and the list rows. */
public final class TeamData {
    public boolean hasActivity;
    public Integer machineId;
    public String teamSyncKey;
    public boolean isTeamAdmin;
    public int activeUserCount;
    public final ArrayList<TeamMember> members = new ArrayList<>();
    public final ArrayList<TeamRow> rows = new ArrayList<>();
}
