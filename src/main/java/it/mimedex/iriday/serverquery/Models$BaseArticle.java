/*
 * Article record whose primary key is _id; weight, sizes and quantity are held as text, and each
 * Integer field may be null.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$BaseArticle implements Models$PrimaryKeyIntInterface {
    public int _id;
    public String articleCode;
    public int unitId;
    public String productionLotId;
    public boolean isRework;
    public Integer articleTypeId;
    public Integer weightUnitId;
    public String weight;
    public Integer dimUnitId;
    public String height;
    public String lenght;
    public String width;
    public String quantity;//BigDecimal
    public String guidelines;
    public String notes;
    public Integer modelArticleId;

    /**
     * Exposes _id through the shared primary key interface.
     */
    @Override public int getPrimaryKey() {
        return _id;
    }
}
