package unnamed;

/** A row of the pieces dialog: header text, rejection causal or grouped stage, by type. */
public final class ListRow {
    /** A grouped stage row switches between COLLAPSED and EXPANDED. */
    public ScaricaPezziRowType type;
    public String label;
    public RejectedCausal causal;
    public GroupedArticleStage groupedStage;

    public ListRow(ScaricaPezziRowType type) {
        this.type = type;
    }
}
