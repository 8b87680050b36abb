/*
 * Abstract document attached to one row of a named table, with file details, a link flag and URL,
 * a creator and a sync key.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public abstract class Models$DocumentBase {
    /**
     * Boxed, so a document may have no id yet.
     */
    public Integer _id;
    public int documentTypologyId;
    public String tableName;
    public int referenceTableRowId;
    public String fileMime;
    public String fileExtension;
    public long documentTimestamp;
    public String fileTitle;
    public boolean isLink;
    public String urlLink;
    public Integer createdUserId;
    public String syncKey;
    public boolean toModel;
}
