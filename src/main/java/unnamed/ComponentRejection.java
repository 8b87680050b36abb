package unnamed;

import android.util.SparseArray;

import java.math.BigDecimal;

/** The quantities typed for one component, by causal id, and their total. */
public final class ComponentRejection {
    public final SparseArray<QuantityValue> quantitiesByCausal = new SparseArray<>();
    public QuantityValue total = new QuantityValue(BigDecimal.ZERO, false);

    /** Sums the typed quantities; the total is unusable when any of them is. */
    public void updateTotal(boolean integerOnly) {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < quantitiesByCausal.size(); i++) {
            QuantityValue value = quantitiesByCausal.valueAt(i);
            if (!value.isUsable()) {
                total = value;
                return;
            }
            sum = sum.add(value.value);
        }
        total = new QuantityValue(sum, integerOnly);
    }
}
