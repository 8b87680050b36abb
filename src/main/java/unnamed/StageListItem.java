package unnamed;

import it.mimedex.iriday.ArticleStage;

/** One row of a stage list: the row kind and the stage it shows. */
public final class StageListItem implements GroupInfoProvider {
    public final StageRowType type;
    public final ArticleStage stage;

    public StageListItem(StageRowType type, ArticleStage stage) {
        this.type = type;
        this.stage = stage;
    }

    @Override
    public StageRowType getGroupInfo() {
        return type;
    }
}
