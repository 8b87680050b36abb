/*
 * Comparator that ranks actual activities only by whether a group sync key is present.
 */
package it.mimedex.iriday.serverquery;

import java.util.Comparator;

/* Orders activities without a group sync key before those with one. */
public class Models$ActualActivityGroupSyncKeyComparator implements Comparator<Models$ActualActivityBase> {
    @Override // java.util.Comparator
    public int compare(Models$ActualActivityBase first, Models$ActualActivityBase second) {
        String groupSyncKey = first.groupArticleStageActualActivitySyncKey;
        if (groupSyncKey == null && second.groupArticleStageActualActivitySyncKey != null) {
            return -1;
        }
        if (groupSyncKey == null || second.groupArticleStageActualActivitySyncKey != null) {
            return 0;
        }
        return 1;
    }
}
