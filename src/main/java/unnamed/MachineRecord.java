/*
 * Holds one machine of the list with its flags and its activities split into separate lists.
 * compareTo orders records by code, ignoring case, with null codes first.
 */
package unnamed;

/** A machine of the machines list (PopolaLavoriTask) with its activities; ordered by code. */
public final class MachineRecord extends AvailabilityState implements Comparable<MachineRecord> {
    public int id;
    public String code;
    public String description;
    public Integer expertiseAreaId;
    public boolean isExclusive;
    public boolean isManual;
    public boolean isRunning;
    public boolean isCompatible;
    public boolean unsupervisedDisabled;
    public KeyMatchStatus pairingMatch = KeyMatchStatus.IS_VALID;
    public MachineAvailability availability;
    public boolean hasOwnDummyActivity;
    public boolean hasOtherDummyActivity;
    /**
     * The five activity lists are final and created empty with the record, so they can be filled
     * without null checks.
     */
    public final ActivityList ongoing = new ActivityList();
    public final ActivityList ongoingSupervised = new ActivityList();
    public final ActivityList ongoingNotSupervised = new ActivityList();
    public final ActivityList pausedActivities = new ActivityList();
    public final ActivityList otherActivities = new ActivityList();

    @Override
    public int compareTo(MachineRecord other) {
        // A null code sorts before any non-null one and two null codes compare equal; e.g. null vs
        // "A" gives -1, "b" vs "A" a positive value, "a" vs "A" 0.
        if (code == null) return other.code == null ? 0 : -1;
        return other.code == null ? 1 : code.compareToIgnoreCase(other.code);
    }
}
