package unnamed;

/** Rows of the stop causal list: one per causal, then the note field. */
public enum StopCausalListItemType {
    CAUSAL, NOTE
}
