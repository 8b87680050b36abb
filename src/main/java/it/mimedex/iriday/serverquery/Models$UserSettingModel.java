/*
 * Holds one string setting value under a key for a user id.
 */
package it.mimedex.iriday.serverquery;

public class Models$UserSettingModel {
    public int _id;
    public String settingKey;
    public int userId;
    public String value;
}
