/*
 * Holds the data for a stage's article or production order, adding quantity, unit, size, range and
 * header fields to ArticleBase. It has no behaviour of its own, and ProductionOrderInfo extends it
 * with planned start and end timestamps.
 */
package it.mimedex.iriday;

import java.math.BigDecimal;

/** The stage's article or production order with its quantities, unit, sizes and header texts. */
public class QuantityArticleInfo extends ArticleBase {
    public String notes;
    public String guidelines;
    public boolean isRework;
    public boolean isStockable;
    public StorePath defaultStorePath;
    public CursorUtils unit;
    public BigDecimal quantity;
    public BigDecimal producedQuantity;
    public BigDecimal rejectedOnProcessQuantity;
    public BigDecimal rejectedAfterQuantity;
    public BigDecimal remainingQuantity;
    /**
     * scrapQuantity has its own scrapUnit, and the range fields below have their own rangeUnit.
     */
    public BigDecimal scrapQuantity;
    public CursorUtils scrapUnit;
    public boolean showQuantity;
    public BigDecimal length;
    public BigDecimal width;
    public BigDecimal height;
    public BigDecimal weight;
    public CursorUtils dimensionUnit;
    public CursorUtils weightUnit;
    public LabelBarcode barcode;
    public String extra;
    public String productionCode;
    public Object variant;
    public Object state;
    public boolean hasRange;
    public BigDecimal rangeDone;
    public BigDecimal rangeTotal;
    public CursorUtils rangeUnit;
    public BigDecimal balanceTime;
    public BigDecimal plannedStart;
}
