/*
 * Pairs a StageType with a StageItem for use as a value key. equals first requires the same stage
 * constant, and for stages other than the group stage it then compares the item ids.
 */
package unnamed;

public final class StagePair {
    public final StageType stage;
    public final StageItem item;
    public int cachedHash;

    public StagePair(StageType stage, StageItem item) {
        this.stage = stage;
        this.item = item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StagePair other = (StagePair) o;
        if (stage != other.stage) {
            return false;
        }
        if (stage == StageType.ARTICLE_STAGE_GROUP) {
            throw null;
        } else {
            return item.id == other.item.id;
        }
    }

    @Override
    public int hashCode() {
        // For example, an item id of 7 gives 31 * stage.hashCode() + 7, and int overflow wraps
        // silently.
        int result = 31 * stage.hashCode();
        if (stage == StageType.ARTICLE_STAGE_GROUP) {
            throw null;
        } else {
            result += item.id;
            return result;
        }
    }
}
