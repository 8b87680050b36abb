package unnamed;

/** Row kinds of the team management list. */
public enum TeamRowType {
    MESSAGE, SUB_HEADER, NO_ITEMS, MEMBER, CANDIDATE
}
