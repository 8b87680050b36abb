/*
 * Lot of one article with code, optional processing unit, registration and expiration times, and
 * an obsolete flag.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$Lot {
    public int _id;
    public int articleId;
    public String code;
    public Integer processingUnitId;
    public Long registrationTimestamp;
    public Long expirationTimestamp;
    public boolean isObsolete;
    public long timestamp;
    public Long updateTimestamp;
}
