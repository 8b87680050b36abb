package unnamed;

/**
 * The stage open on the machine of a machine detail: its row and key, its stop and rejected
 * causals, the quiz its user must take first (null = none) and the supervising users' names.
 */
public final class CurrentActivityInfo {
    public StageListItem item;
    public GroupKey key;
    public CausalCount stopCausals;
    public CausalCount rejectedCausals;
    public Integer quizId;
    public String userNames;
}
