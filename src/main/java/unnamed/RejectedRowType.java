package unnamed;

/** A component row of the reject-components dialog: total only, or one input per causal. */
public enum RejectedRowType {
    COLLAPSED,
    EXPANDED
}
