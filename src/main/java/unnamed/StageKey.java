/*
 * Map key that combines a stage with a sort position. Equality and hash use only the stage and the
 * position's sortIndex, not the mutable index field. Both methods throw for the group stage.
 */
package unnamed;

public final class StageKey {
    public int index;
    public final PartArticleStage stage;
    public final SortableItem position;

    public StageKey(PartArticleStage stage, SortableItem position) {
        this.stage = stage;
        this.position = position;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && StageKey.class == obj.getClass()) {
            StageKey other = (StageKey) obj;
            if (this.stage == other.stage) {
                // group stages are rejected as keys
                if (this.stage == PartArticleStage.ARTICLE_STAGE_GROUP) {
                    // throw null raises a NullPointerException when both keys hold the group
                    // stage.
                    throw null;
                }
                return this.position.sortIndex == other.position.sortIndex;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Example: a stage hash h with sortIndex 5 gives h * 31 + 5; a group stage throws before
        // the sum.
        int result = this.stage.hashCode() * 31;
        if (this.stage == PartArticleStage.ARTICLE_STAGE_GROUP) {
            throw null;
        }
        result += this.position.sortIndex;

        return result;
    }
}
