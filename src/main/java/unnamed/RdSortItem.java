/*
 * Pairs an article stage with item metadata and defines equality and hashing from the stage
 * together with the metadata's key.
 */
package unnamed;

public final class RdSortItem {
    public final RdArticleStage stage;
    public final ItemMetadata group;
    public int hash;

    public RdSortItem(RdArticleStage stage, ItemMetadata group) {
        this.stage = stage;
        this.group = group;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RdSortItem pair = (RdSortItem) o;

        // Stages are compared by identity first, so items of different stages never match, even
        // with equal keys.
        if (this.stage != pair.stage) {
            return false;
        }

        if (this.stage == RdArticleStage.ARTICLE_STAGE_GROUP) {
            throw null;
        }
        return group.key == pair.group.key;
    }

    @Override
    public int hashCode() {
        // Example: key 7 gives stage.hashCode() * 31 + 7; equal items share stage and key, hence
        // the hash.
        int result = stage.hashCode() * 31;
        if (stage == RdArticleStage.ARTICLE_STAGE_GROUP) {
            throw null;
        }
        return group.key + result;
    }
}
