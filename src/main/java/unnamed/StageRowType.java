package unnamed;

/** Kind of a row in a stage list: a plain stage, a group of stages, or a stage inside a group. */
public enum StageRowType {
    NORMAL, GROUP, GROUPED
}
