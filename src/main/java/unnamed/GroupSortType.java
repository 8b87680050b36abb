/*
 * Lists two group kinds, both with sort order 0, and maps each to the stage row type it is shown
 * as.
 */
package unnamed;

public enum GroupSortType implements GroupInfoProvider{
    NORMAL(0),
    ARTICLE_STAGE_GROUP(0);

    private int sortOrder;

    private GroupSortType(int order){
        sortOrder = order;
    }

    @Override
    public StageRowType getGroupInfo(){
        int index = ordinal();
        // Ordinal 1 is ARTICLE_STAGE_GROUP, so reordering the constants changes this mapping.
        switch(index){
            case 1: return StageRowType.GROUP;
            default: return StageRowType.NORMAL;
        }
    }

    public int getSortOrder(){
        return sortOrder;
    }
}
