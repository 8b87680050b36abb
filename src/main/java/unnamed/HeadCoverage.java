package unnamed;

import android.util.SparseArray;

import java.math.BigDecimal;

/** Rejected pieces entered for one grouped stage, by causal id, and their total. */
public final class HeadCoverage {
    public final SparseArray<QuantityValue> rejectedQuantities = new SparseArray<>();
    public QuantityValue total = new QuantityValue(BigDecimal.ZERO, false);
}
