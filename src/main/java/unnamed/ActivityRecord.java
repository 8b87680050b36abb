package unnamed;

/**
 * One open activity as the machines list reads it (PopolaLavoriTask.loadMachines): its machine,
 * who started it, its stage and codes, whether a target of its stage lets this user see it, and
 * its stage group if any. It is copied into an ActivityEntry of its machine.
 */
public final class ActivityRecord {
    public int machineId;
    public boolean isSupervised;
    public boolean isStartedByUser;
    public boolean isDummyUser;
    public int roleId;
    public String syncKey;
    public int articleStageId;
    public String articleStageCode;
    public String articleCode;
    public String productionOrderCode;
    public String modelArticleCode;
    public String productionOrderModelArticleCode;
    public boolean isGrouped;
    public Integer groupId;
    public String groupCode;
    /** A target row of the stage matches this user and the activity's machine. */
    public boolean isTargetValid;
    /** The matching target names both a user and a machine. */
    public boolean hasFullTarget;
}
