package unnamed;

/** A row of the stop causal list; value holds the StopCausal of a CAUSAL row. */
public final class StopCausalListItem {
    public final StopCausalListItemType type;
    public Object value;

    public StopCausalListItem(StopCausalListItemType type) {
        this.type = type;
    }
}
