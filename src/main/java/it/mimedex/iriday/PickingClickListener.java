/*
 * Fills a row's input with a suggested quantity when the row is clicked. In PICKING mode the
 * suggestion is capped two ways: by pickerView.unitPrice less the positive amounts already held by
 * other entries for the same startIndex in selection.byComponent, and by pickerView.quantity. In
 * any other mode the input simply receives pickerView.quantity.
 */
package it.mimedex.iriday;

import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.BigDecimalUtils;
import unnamed.MoneyAmount;
import unnamed.PickingState;
import unnamed.StockKey;

public final class PickingClickListener implements View.OnClickListener {

    public final PickingListDialog.PickingListType mode;
    public final PickingState selection;
    public final ArticleViewHolder pickerView;


    public PickingClickListener(ArticleViewHolder pickerView,
                                PickingListDialog.PickingListType mode,
                                PickingState selection) {
        this.mode = mode;
        this.selection = selection;
        this.pickerView = pickerView;
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View v) {
        final TextView input = pickerView.input;

        if (mode == PickingListDialog.PickingListType.PICKING) {
            // Nothing happens unless both quantity and unitPrice are above zero.
            if (pickerView.quantity.compareTo(BigDecimal.ZERO) > 0 &&
                    pickerView.unitPrice.compareTo(BigDecimal.ZERO) > 0) {
                final BigDecimal max = pickerView.unitPrice, positive;

                {
                    final int indexId = pickerView.startIndex, stageItemId = pickerView.endIndex;
                    final Integer machineItemId = pickerView.maxQuantity;

                    // sum of the positive quantities of the other items at the same index
                    BigDecimal positiveSum = BigDecimal.ZERO;
                    HashMap<StockKey, MoneyAmount> stageItemInfos = selection.byComponent.get(indexId);
                    if (stageItemInfos != null) {
                        // Key of the clicked row, built from endIndex and maxQuantity. The entry
                        // with this key is skipped, so the row's own current amount does not
                        // reduce its limit.
                        StockKey currentItemInfo = new StockKey(stageItemId, machineItemId);
                        for (Map.Entry<StockKey, MoneyAmount> info : stageItemInfos.entrySet()) {
                            boolean isCurrentItemInfo = currentItemInfo.equals(info.getKey());

                            if (!isCurrentItemInfo && info.getValue().isPositive()) {
                                BigDecimal itemQuantity = info.getValue().value;
                                positiveSum = positiveSum.add(itemQuantity);
                            }
                        }
                    }
                    positive = positiveSum;
                }

                // Worked example: unitPrice 10 and other entries of 3, 4 and -2 give positive 7
                // (the negative one is skipped) and a remainder of 3. With quantity 5 the input
                // gets 3; with quantity 2 it gets 2. A remainder of zero or less leaves the input
                // unchanged.
                BigDecimal increasedQuantity = max.subtract(positive);

                if (increasedQuantity.compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal previousQuantity = pickerView.quantity;

                    if (previousQuantity.compareTo(increasedQuantity) < 0) {
                        increasedQuantity = previousQuantity;
                    }
                    // Locale.ENGLISH is passed, so the text does not follow the device locale.
                    input.setText(BigDecimalUtils.formatDecimal(increasedQuantity, Locale.ENGLISH));
                }
            }
        } else {
            // This branch has no remainder check: the full quantity is written, even when it is
            // zero.
            final BigDecimal max = pickerView.quantity;

            input.setText(BigDecimalUtils.formatDecimal(max, Locale.ENGLISH));
        }

    }

}
