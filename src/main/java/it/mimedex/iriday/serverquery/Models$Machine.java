/*
 * Machine record with code, type, optional processing unit and expertise area, and integrated,
 * disabled and program-sending flags.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class Models$Machine {
    public int _id;
    public String code;
    public Integer processingUnitId;
    public Long registrationTimestamp;
    public Integer expertiseAreaId;
    public boolean isIntegrated;
    public boolean isDisabled;
    public int machineTypeId;
    public boolean isSendProgramsEnabled;
}
