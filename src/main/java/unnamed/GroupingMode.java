/*
 * Two grouping modes, both with sort order 0; ARTICLE_STAGE_GROUP maps to the GROUP row type and
 * any other constant to NORMAL.
 */
package unnamed;

public enum GroupingMode implements GroupInfoProvider {
    NORMAL(0),
    ARTICLE_STAGE_GROUP(0);

    private int sortOrder;

    GroupingMode(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public StageRowType getGroupInfo() {
        switch (this) {
            case ARTICLE_STAGE_GROUP:
                return StageRowType.GROUP;
            default:
                return StageRowType.NORMAL;
        }
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
