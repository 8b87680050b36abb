/*
 * Value object pairing a work spec id and its generation with a system id; two instances are equal
 * only when all three fields match.
 */
package unnamed;

public final class SystemIdInfo {
    public final String workSpecId;
    public final int generation;
    public final int systemId;

    public SystemIdInfo(String workSpecId, int generation, int systemId) {
        this.workSpecId = workSpecId;
        this.generation = generation;
        this.systemId = systemId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SystemIdInfo)) return false;

        SystemIdInfo that = (SystemIdInfo) o;

        if (!androidx.core.util.ObjectsCompat.equals(workSpecId, that.workSpecId)) return false;
        if (generation != that.generation) return false;
        return systemId == that.systemId;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with multiplier 31, in the same order equals checks them, so
        // equal instances hash alike.
        int result = workSpecId.hashCode();
        result = 31 * result + generation;
        result = 31 * result + systemId;
        return result;
    }

    @Override
    public String toString() {
        return "SystemIdInfo(workSpecId=" + workSpecId +
                ", generation=" + generation +
                ", systemId=" + systemId +
                ")";
    }
}
