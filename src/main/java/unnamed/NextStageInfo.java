package unnamed;

/** The stage a machine detail offers to start next: its row, key, position and pending quiz. */
public final class NextStageInfo {
    public StageListItem item;
    public GroupKey key;
    public SearchPosition position;
    public Integer quizId;
}
