/*
 * Order header with codes, an optional contact and group, and planned start and end times that may
 * be null.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$Order implements Models$PrimaryKeyIntInterface {
    public int _id;
    public String code;
    public String customerReferenceCode;
    public Integer contactId;
    public Integer orderGroupId;
    public Long plannedStartTimestamp;
    public Long plannedEndTimestamp;
    public String notes;

    /**
     * Exposes _id through the shared primary key interface.
     */
    @Override public int getPrimaryKey() {
        return _id;
    }
}
