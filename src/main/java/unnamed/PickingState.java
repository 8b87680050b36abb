package unnamed;

import java.util.HashMap;

/**
 * State of an open picking list, kept by the activity across dialog recreation: the loaded list
 * and the quantities typed (or serial numbers ticked) per component, store and lot.
 */
public final class PickingState {
    public ChangeTracker listener;
    public GroupState groupState;
    /** component article id -> (store, lot) -> typed quantity */
    public final HashMap<Integer, HashMap<StockKey, MoneyAmount>> byComponent = new HashMap<>();

    public MoneyAmount findAmount(int componentId, int storeId, Integer lotId) {
        HashMap<StockKey, MoneyAmount> amounts = byComponent.get(componentId);
        return amounts == null ? null : amounts.get(new StockKey(storeId, lotId));
    }

    /** Keeps the quantity typed for a stock row. */
    public void validate(int componentId, int storeId, Integer lotId, MoneyAmount amount) {
        HashMap<StockKey, MoneyAmount> amounts = byComponent.get(componentId);
        if (amounts == null) byComponent.put(componentId, amounts = new HashMap<>());
        amounts.put(new StockKey(storeId, lotId), amount);
    }
}
