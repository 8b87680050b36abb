/*
 * Extends the description model with a company flag and a translated code.
 */
package it.mimedex.iriday.serverquery;

public class Models$UnitDescription extends Models$DescriptionModel {
    public boolean isForCompany;
    public String translatedCode;
}
