/*
 * Value identifying a work spec together with its generation. Two ids are equal only when both the
 * id string and the generation match.
 */
package unnamed;

public final class WorkGenerationalId {
    public final int generation;
    public final String workSpecId;

    public WorkGenerationalId(String str, int i) {
        this.workSpecId = str;
        this.generation = i;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof WorkGenerationalId)) {
            return false;
        }
        WorkGenerationalId o = (WorkGenerationalId) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.workSpecId, o.workSpecId) && this.generation == o.generation;
    }

    @Override
    public final int hashCode() {
        // workSpecId must be non-null here, though equals compares it null-safely. For example,
        // generation 2 gives 31 * workSpecId.hashCode() + 2.
        return (this.workSpecId.hashCode() * 31) + this.generation;
    }

    @Override
    public final String toString() {
        return "WorkGenerationalId(workSpecId=" + this.workSpecId + ", generation=" + this.generation + ')';
    }
}
