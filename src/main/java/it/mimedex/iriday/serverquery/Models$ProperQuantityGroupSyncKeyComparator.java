package it.mimedex.iriday.serverquery;

import java.util.Comparator;

/**
 * Orders quantities only by whether they have a group key.
 */
public class Models$ProperQuantityGroupSyncKeyComparator implements Comparator<Models$ProperQuantity> {
    @Override
    public int compare(Models$ProperQuantity o1, Models$ProperQuantity o2) {
        // Only nullness is compared; two different non-null keys are equal here.
        String groupArticleStageProducedQuantitySyncKey1 = o1.groupArticleStageProducedQuantitySyncKey;
        String groupArticleStageProducedQuantitySyncKey2 = o2.groupArticleStageProducedQuantitySyncKey;

        // Records without a group key sort first, for example null, then "a", "b" in input order
        // with a stable sort.
        if(groupArticleStageProducedQuantitySyncKey1 == null && groupArticleStageProducedQuantitySyncKey2 != null)
            return -1; // null group key o1 before not null o2
        else if(groupArticleStageProducedQuantitySyncKey1 != null && groupArticleStageProducedQuantitySyncKey2 == null)
            return 1; // not null group key o1 after null o2
        else
            return 0;
    }
}
