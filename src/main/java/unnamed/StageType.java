/*
 * Stage kinds that report row grouping. ARTICLE_STAGE_GROUP maps to StageRowType.GROUP and NORMAL
 * to StageRowType.NORMAL. Both share sort order 0, so sorting by it does not separate them.
 */
package unnamed;

public enum StageType implements GroupInfoProvider {
    NORMAL(0), ARTICLE_STAGE_GROUP(0);

    private int sortOrder;

    private StageType(int sortOrder) {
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
        return this.sortOrder;
    }
}
