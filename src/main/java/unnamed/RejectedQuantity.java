package unnamed;

import java.math.BigDecimal;

/** Rejected pieces of a stage to insert: the stage, its activity, the quantity and the causal. */
public final class RejectedQuantity {
    public final GroupKey articleStageKey;
    public final String actualActivitySyncKey;
    public final BigDecimal quantity;
    public final int causalId;

    public RejectedQuantity(GroupKey articleStageKey, String actualActivitySyncKey, BigDecimal quantity, int causalId) {
        this.articleStageKey = articleStageKey;
        this.actualActivitySyncKey = actualActivitySyncKey;
        this.quantity = quantity;
        this.causalId = causalId;
    }
}
