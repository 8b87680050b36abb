package it.mimedex.iriday;

import java.io.Serializable;
import java.util.Objects;

/** Key of a running activity: its sync key, the article stage it runs on, and whether that stage is a group. */
public final class ActualActivityItem implements Serializable {
    public final String syncKey;
    public final int articleStageId;
    public final boolean isGroup;

    public ActualActivityItem(String syncKey, int articleStageId, boolean isGroup) {
        this.syncKey = syncKey;
        this.articleStageId = articleStageId;
        this.isGroup = isGroup;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActualActivityItem)) return false;
        ActualActivityItem other = (ActualActivityItem) o;
        return articleStageId == other.articleStageId && isGroup == other.isGroup && Objects.equals(syncKey, other.syncKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(syncKey, articleStageId, isGroup);
    }
}
