/*
 * Reply payload that mirrors Models$AppInputData: inherited fields, sync settings, and per-entity
 * lists of output records paired with lists of deleted keys. Like the input, no field is
 * initialized, so an unset list reads as null.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Inherits the public fields of Models$PresenzeOutputData on top of those declared here.
 */
public class Models$AppOutputData extends Models$PresenzeOutputData {
    /**
     * Holds only incoming-delivery-note settings, reached through
     * Models$SyncDetails.incomingDeliveryNotes, which is itself null unless assigned.
     */
    public Models$SyncDetails syncDetails;
    /**
     * A HashSet, so each id appears at most once, while the matching input field
     * notReopenedArticleStagesIds is a list.
     */
    public HashSet<Integer> reopenedArticleStagesIds;
    public ArrayList<Models$StoreMovementOutput> storeMovements;
    /**
     * Deleted keys here are an ArrayList<String>, not a HashSet as on input, so duplicates are not
     * collapsed.
     */
    public ArrayList<String> deletedStoreMovementsSyncKeys;
    public ArrayList<Models$ActualActivityOutPut> actualActivities;
    public ArrayList<String> deletedActualActivitiesSyncKeys;
    public ArrayList<Models$ActualActivitiesForEquipmentSerialNumberOutput> actualActivitiesForEquipmentSerialNumbers;
    public ArrayList<Models$ArticleStageClosingRequestOutput> articleStageClosingRequests;
    /**
     * Closing requests cancelled on the device (their tDeleted entries).
     */
    public ArrayList<Models$DeletedSyncKey> deletedArticleStageClosingRequests;
    public ArrayList<Models$TicketOutput> tickets;
    public ArrayList<Models$MaintenanceMachineSessionOutput> maintenanceMachineSessions;
    /**
     * Most later deletions are lists of Models$DeletedSyncKey objects rather than plain strings,
     * unlike the two String lists above.
     */
    public ArrayList<Models$DeletedSyncKey> deletedMaintenanceMachineSessions;
    public ArrayList<Models$MaintenanceMachineReportOutput> maintenanceMachineReports;
    public ArrayList<Models$DeletedSyncKey> deletedMaintenanceMachineReports;
    public ArrayList<Models$MaintenanceSerialNumberSessionOutput> maintenanceSerialNumberSessions;
    public ArrayList<Models$DeletedSyncKey> deletedMaintenanceSerialNumberSessions;
    public ArrayList<Models$MaintenanceSerialNumberReportOutput> maintenanceSerialNumberReports;
    public ArrayList<Models$DeletedSyncKey> deletedMaintenanceSerialNumberReports;
    /**
     * Check records go out as the Output subtype, with BigDecimal quantities, while they arrive as
     * strings.
     */
    public ArrayList<Models$AccountingDocumentCheckRecordOutput> accountingDocumentCheckRecords;
    public ArrayList<Models$DeletedSyncKey> deletedAccountingDocumentCheckRecords;
    public ArrayList<Models$AccountingDocumentCheckAllocation> accountingDocumentCheckAllocations;
    public ArrayList<Models$AccountingDocumentCheck> accountingDocumentChecks;
    public ArrayList<Models$ProducedQuantityOutput> producedQuantities;
    public ArrayList<Models$ArticleStageProcessedCounterOutput> articleStageProcessedCounters;
    public ArrayList<Models$ArticleRejectedQuantityOutput> articleRejectedQuantities;
    public ArrayList<Models$DeferredActualActivityOutput> deferredActualActivities;
    public ArrayList<Models$QualityControlRecordOutput> qualityControlRecords;
    public ArrayList<Models$ComponentUsedQuantityOutput> componentUsedQuantities;
    public ArrayList<Models$QualityControlValue> qualityControlValues;
    public ArrayList<Models$ArticleStageRejectedQuantityOutput> rejectedQuantities;
    public ArrayList<Models$UserQuizOutput> completedUserQuizzes;
    public ArrayList<Models$AttributeValueSkOutput> attributeValuesSk;
    public ArrayList<Models$AttributeValue> attributeValues;
    public ArrayList<Models$ActualActivityNote> actualActivityNotes;
    public ArrayList<Models$ActualActivityTeam> actualActivityTeams;
    public ArrayList<Models$DeletedSyncKey> deletedComponentUsedQuantities;
    public ArrayList<Models$DeletedSyncKey> deletedArticleRejectedQuantities;
    public ArrayList<Models$DeletedSyncKey> deletedArticleStageProcessedCounters;
    public ArrayList<Models$DeletedSyncKey> deletedArticleStageProducedQuantities;
    public ArrayList<Models$DeletedSyncKey> deletedArticleStageRejectedQuantities;
}
