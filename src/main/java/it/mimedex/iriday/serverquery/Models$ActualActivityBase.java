/*
 * Shared fields of actual activity records, extended by input and output variants that add start
 * and creation data.
 */
package it.mimedex.iriday.serverquery;

public abstract class Models$ActualActivityBase {
    public String actualActivityTeamSyncKey;
    public int articleStageId;
    public String customId;
    public Long endTimestamp;
    public Integer endUserId;
    public String groupArticleStageActualActivitySyncKey;
    public boolean isDummyUser;
    public Integer machineId;
    public Integer managedEndUserId;
    public Integer managedStartUserId;
    public Integer stopCausalId;
    public String stopCausalNotes;
    public String syncKey;
    /**
     * New instances start supervised and not deferred unless a caller sets otherwise.
     */
    public boolean isSupervised = true;
    public boolean isDeferred = false;
}
