/*
 * Immutable value snapshot of one unit of work: identity, state, output, timing, constraints,
 * retry and backoff data, period and generation counters, stop reason, tags and progress. The
 * constructor rejects a null id, state, output or backoffPolicy. equals, hashCode and toString
 * each cover all seventeen fields.
 */
package unnamed;

import java.util.ArrayList;

public final class WorkInfoPojo {
    public final String id;
    public final WorkState state;
    public final DataPayload output;
    /**
     * initialDelay, intervalDuration, flexDuration, backoffDelayDuration, lastEnqueueTime and
     * nextScheduleTimeOverride are longs stored exactly as given; no range is checked.
     */
    public final long initialDelay;
    public final long intervalDuration;
    public final long flexDuration;
    public final Constraints constraints;
    public final int runAttemptCount;
    public final BackoffPolicy backoffPolicy;
    public final long backoffDelayDuration;
    public final long lastEnqueueTime;
    public final int periodCount;
    public final int generation;
    public final long nextScheduleTimeOverride;
    public final int stopReason;
    /**
     * Both lists are stored as given rather than copied, so a caller that changes them later also
     * changes this object's equals and hashCode results.
     */
    public final ArrayList tags;
    public final ArrayList progress;

    public WorkInfoPojo(String id, WorkState state, DataPayload output, long initialDelay, long intervalDuration, long flexDuration, Constraints constraints, int runAttemptCount, BackoffPolicy backoffPolicy, long backoffDelayDuration, long lastEnqueueTime, int periodCount, int generation, long nextScheduleTimeOverride, int stopReason, ArrayList tags, ArrayList progress) {
        // Each getClass() call throws NullPointerException on a null argument. constraints, tags
        // and progress get no such check, but equals and hashCode dereference them.
        id.getClass();
        state.getClass();
        output.getClass();
        backoffPolicy.getClass();
        this.id = id;
        this.state = state;
        this.output = output;
        this.initialDelay = initialDelay;
        this.intervalDuration = intervalDuration;
        this.flexDuration = flexDuration;
        this.constraints = constraints;
        this.runAttemptCount = runAttemptCount;
        this.backoffPolicy = backoffPolicy;
        this.backoffDelayDuration = backoffDelayDuration;
        this.lastEnqueueTime = lastEnqueueTime;
        this.periodCount = periodCount;
        this.generation = generation;
        this.nextScheduleTimeOverride = nextScheduleTimeOverride;
        this.stopReason = stopReason;
        this.tags = tags;
        this.progress = progress;
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        if(this == other) return true;
        if(!(other instanceof WorkInfoPojo)) return false;
        WorkInfoPojo that = (WorkInfoPojo) other;
        // state and backoffPolicy are compared by reference, id and output through
        // FontCallback.areEqual, and constraints, tags and progress with equals; all seventeen
        // fields must match.
        return FontCallback.areEqual(this.id, that.id) && this.state == that.state && FontCallback.areEqual(this.output, that.output) && this.initialDelay == that.initialDelay && this.intervalDuration == that.intervalDuration && this.flexDuration == that.flexDuration && this.constraints.equals(that.constraints) && this.runAttemptCount == that.runAttemptCount && this.backoffPolicy == that.backoffPolicy && this.backoffDelayDuration == that.backoffDelayDuration && this.lastEnqueueTime == that.lastEnqueueTime && this.periodCount == that.periodCount && this.generation == that.generation && this.nextScheduleTimeOverride == that.nextScheduleTimeOverride && this.stopReason == that.stopReason && this.tags.equals(that.tags) && this.progress.equals(that.progress);
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Each field is folded in as 31 times the running sum plus the field's hash, and progress
        // is added last without a final multiply.
        int result = 31 * this.id.hashCode();
        result = 31 * (result + this.state.hashCode());
        result = 31 * (result + this.output.hashCode());
        // A long is folded to an int by XOR of its high and low 32 bits; for example, 0x100000002
        // gives 1 XOR 2, which is 3.
        result = 31 * (result + (int) (this.initialDelay ^ (this.initialDelay >>> 32)));
        result = 31 * (result + (int) (this.intervalDuration ^ (this.intervalDuration >>> 32)));
        result = 31 * (result + (int) (this.flexDuration ^ (this.flexDuration >>> 32)));
        result = 31 * (result + this.constraints.hashCode());
        result = 31 * (result + this.runAttemptCount);
        result = 31 * (result + this.backoffPolicy.hashCode());
        result = 31 * (result + (int) (this.backoffDelayDuration ^ (this.backoffDelayDuration >>> 32)));
        result = 31 * (result + (int) (this.lastEnqueueTime ^ (this.lastEnqueueTime >>> 32)));
        result = 31 * (result + this.periodCount);
        result = 31 * (result + this.generation);
        result = 31 * (result + (int) (this.nextScheduleTimeOverride ^ (this.nextScheduleTimeOverride >>> 32)));
        result = 31 * (result + this.stopReason);
        result = 31 * (result + this.tags.hashCode());
        return this.progress.hashCode() + result;
    }

    @Override // java.lang.Object
    public String toString() {
        // Prints every field in declaration order, relying on each member's own toString.
        return "WorkInfoPojo(id=" + this.id + ", state=" + this.state + ", output=" + this.output + ", initialDelay=" + this.initialDelay + ", intervalDuration=" + this.intervalDuration + ", flexDuration=" + this.flexDuration + ", constraints=" + this.constraints + ", runAttemptCount=" + this.runAttemptCount + ", backoffPolicy=" + this.backoffPolicy + ", backoffDelayDuration=" + this.backoffDelayDuration + ", lastEnqueueTime=" + this.lastEnqueueTime + ", periodCount=" + this.periodCount + ", generation=" + this.generation + ", nextScheduleTimeOverride=" + this.nextScheduleTimeOverride + ", stopReason=" + this.stopReason + ", tags=" + this.tags + ", progress=" + this.progress + ")";
    }
}
