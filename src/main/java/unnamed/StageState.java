package unnamed;

import java.util.HashSet;

/**
 * One machine as the stage loader sees it (ArticleStageDataLoader.machineStates, keyed by machine
 * id): its data, the current user's pairing match, the open activities on it and, when it is
 * unavailable now, the end of that unavailability.
 */
public final class StageState extends AvailabilityState {
    public int machineId;
    public String machineCode;
    public String description;
    public Integer expertiseAreaId;
    public boolean exclusive;
    public boolean needsSupervision;
    public KeyMatchStatus matchStatus = KeyMatchStatus.IS_VALID;
    /** Users with a supervised activity on the machine, and the stages of those activities. */
    public final HashSet<Integer> userIds = new HashSet<Integer>();
    public final HashSet<Integer> userStageIds = new HashSet<Integer>();
    public final HashSet<Integer> ungroupedUserStageIds = new HashSet<Integer>();
    /** Stages with an unsupervised activity on the machine. */
    public final HashSet<Integer> unsupervisedStageIds = new HashSet<Integer>();
    public final HashSet<Integer> ungroupedUnsupervisedStageIds = new HashSet<Integer>();
}
