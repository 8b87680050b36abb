/*
 * Model article definition with code, unit, bom type, optional expertise area and default store, a
 * traceability value and a set of behaviour flags.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ModelArticle {
    public int _id;
    public boolean isDisabled;
    public String articleCode;
    public int unitId;
    public boolean trackUse;
    public int bomType;
    public Integer expertiseAreaId;
    public Integer defaultStoreId;
    public boolean isLotMovementAutomatic;
    public boolean isEquipment;
    public boolean isPpe;
    public boolean isStockable;
    public int traceability;
}
