package unnamed;

import android.util.SparseArray;

import it.mimedex.iriday.ActualActivityItem;
import it.mimedex.iriday.MachineInfo;
import it.mimedex.iriday.ScaricaPezziDialog;

/**
 * Entries of the pieces dialog (ScaricaPezziDialog), kept in the activity state so they survive
 * recreation: the produced quantity (progress), the rejected quantities by causal id and, for a
 * stage group, by grouped stage id; model is what ArticleStageLoadTask loaded.
 */
public final class CoverageState {
    public ArticleStageModel model;
    public boolean loaded;
    public QuantityValue progress;
    public SparseArray<QuantityValue> rejectedQuantities;
    public SparseArray<HeadCoverage> headCoverages;
    public ActualActivityItem actualActivityItem;
    public MachineInfo machine;
    /** Counter input: the produced quantity is a running total including rejects. */
    public boolean cumulative;
    public ScaricaPezziDialog dialog;
    public String unitCode;
    public boolean wholeNumbers;
    public QuantityMessage warning;

    public boolean isSkipWarning() {
        return warning != null && warning.skip;
    }

    public boolean isWarningBlocking() {
        return warning != null && warning.blocking;
    }

    /**
     * NOT_VALID as soon as an entry cannot be used; VALID needs at least one nonzero quantity;
     * otherwise EMPTY. Nothing is valid before the load ends.
     */
    public ValidationResult validate() {
        if (!loaded) {
            return ValidationResult.NOT_VALID;
        }
        boolean hasContent = false;
        if (progress != null) {
            if (!progress.isUsable()) {
                return ValidationResult.NOT_VALID;
            }
            hasContent = progress.isValid() && !BigDecimalUtils.isZero(progress.value);
        }
        for (int i = 0; i < rejectedQuantities.size(); i++) {
            QuantityValue quantity = rejectedQuantities.valueAt(i);
            if (!quantity.isUsable()) {
                return ValidationResult.NOT_VALID;
            }
            if (quantity.isValid() && !BigDecimalUtils.isZero(quantity.value)) {
                hasContent = true;
            }
        }
        for (int i = 0; i < headCoverages.size(); i++) {
            HeadCoverage head = headCoverages.valueAt(i);
            if (!head.total.isUsable()) {
                return ValidationResult.NOT_VALID;
            }
            for (int j = 0; j < head.rejectedQuantities.size(); j++) {
                QuantityValue quantity = head.rejectedQuantities.valueAt(j);
                if (!quantity.isUsable()) {
                    return ValidationResult.NOT_VALID;
                }
                if (quantity.isValid() && !BigDecimalUtils.isZero(quantity.value)) {
                    hasContent = true;
                }
            }
        }
        return hasContent ? ValidationResult.VALID : ValidationResult.EMPTY;
    }
}
