/*
 * Article image entry with a timestamp, a toModel flag and a nullable updating user id.
 */
package it.mimedex.iriday.serverquery;

public class Models$ToBeUploadedArticleImageData {
    public String syncKey;
    public int articleId;
    public long photoTimestamp;
    public boolean toModel;
    public Integer updateUserId;
}
