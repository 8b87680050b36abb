package unnamed;

/** Row kinds of StoriaEditDialog: the edited event, a member of its stage group. */
public enum EditRowType {
    MAIN,
    GROUPED
}
