package unnamed;

import java.util.Set;

import it.mimedex.iriday.DbUtils;

/** SQL pieces shared by the session's settings load. */
public final class SqlQueries {
    private SqlQueries() {}

    /**
     * The enabled machines that have maintenances, limited to the given expertise areas (a
     * machine with no area always passes); null or empty areas: no area limit.
     */
    public static String toSubquery(Set<Integer> expertiseAreaIds) {
        String query = "SELECT 1 FROM tMachines _ma"
                + " WHERE _ma.IsDisabled = 0"
                + " AND _ma._id IN (SELECT DISTINCT MachineId FROM tMaintenanceForMachines)";
        if (expertiseAreaIds != null && !expertiseAreaIds.isEmpty()) {
            query += " AND (_ma.ExpertiseAreaId IS NULL OR _ma.ExpertiseAreaId IN " + DbUtils.formatIntList(expertiseAreaIds) + ")";
        }
        return query;
    }
}
