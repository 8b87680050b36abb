package it.mimedex.iriday;

import java.math.BigDecimal;

import unnamed.BomNodeType;

/** A raw material of the stage: a BOM child, a stage requirement or an orphan, with its quantity per unit and in total. */
public class RequiredQuantityItem extends ArticleBase {
    public BomNodeType kind;
    public int articleTypeId;
    public String articleNote;
    public String unitCode;
    public BigDecimal relativeQuantity;
    public BigDecimal quantity;
    public boolean stockable;
    public StorePath storePath;
}
