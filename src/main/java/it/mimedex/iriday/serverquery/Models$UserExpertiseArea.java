/*
 * Pairs a user id with an expertise area id and marks whether that area is the main one.
 */
package it.mimedex.iriday.serverquery;

public class Models$UserExpertiseArea {
    public int expertiseAreaId;
    public boolean isMain;
    public int userId;
}
