/*
 * Store with a code, a hierarchy string and an automatic lot movement flag.
 */
package it.mimedex.iriday.serverquery;

public class Models$Store {
    public int _id;
    public String code;
    public String hierarchyString;

    public boolean isLotMovementAutomatic;
}
