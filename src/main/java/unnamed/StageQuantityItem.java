package unnamed;

import java.math.BigDecimal;

/** Produced or rejected pieces of the stage; pieceCount is the local piece counter's value. */
public class StageQuantityItem extends StageEventBase {
    public BigDecimal quantity;
    public BigDecimal pieceCount;
    public StopCausal causal;

    public StageQuantityItem(HistoryEventType type) {
        super(type);
    }
}
