package it.mimedex.iriday;

/**
 * Codes of the article stage (or its group) and of the machine the programs are sent to, as
 * StageCodeLoadTask reads them; valid when both the stage and the machine were found.
 */
public class ProgramStageCodes {
    public String stageCode;
    public String stageDescription;
    public String articleCode;
    public String productionOrderCode;
    public boolean hasGroup;
    public String groupCode;
    public String machineCode;
    public boolean valid;
}
