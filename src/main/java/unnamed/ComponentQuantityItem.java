package unnamed;

import java.math.BigDecimal;

import it.mimedex.iriday.CursorUtils;

/** Used or rejected quantity of a component; unit is the component's unit (name = code). */
public class ComponentQuantityItem extends StageEventBase {
    public BigDecimal quantity;
    public String componentName;
    public CursorUtils unit;
    public StopCausal causal;

    public ComponentQuantityItem(HistoryEventType type) {
        super(type);
    }
}
