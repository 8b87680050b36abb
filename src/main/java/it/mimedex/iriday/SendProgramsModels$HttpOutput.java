/*
 * Groups three integer identifiers, each zero until assigned.
 */
package it.mimedex.iriday;

public class SendProgramsModels$HttpOutput {
    public int userId;
    public int machineId;
    public int articleStageId;
}
