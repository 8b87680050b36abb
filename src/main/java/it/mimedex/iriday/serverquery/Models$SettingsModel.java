/*
 * Flat bag of configuration values as public fields: text lists and view parameters, on/off
 * switches, and numeric modes and limits. Every switch and number is a wrapper type, so each can
 * be null.
 */
package it.mimedex.iriday.serverquery;

public class Models$SettingsModel {
    /**
     * The choice and view parameter settings are raw strings; this class does not parse or check
     * them.
     */
    public String mesMainMenuChoices;
    public String mesMainMenuDisabledChoices;
    public String mesViewParamsProductionOrders;
    public String mesViewParamsArticles;
    public String mesViewParamsCustomers;
    public String mesViewParamsCustomerOrders;
    public String mesViewParamsArticleStages;
    public String mesViewParamsDeferred;

    /**
     * Boolean wrappers allow three states. Unboxing a null one, for example in a plain if test,
     * throws NullPointerException, so check for null or compare with Boolean.TRUE.
     */
    public Boolean mesEnableStoreManagement;
    public Boolean mesComponentsUseQuantityOnCompletion;
    public Boolean mesEnableIncomingDeliveryNotesCheck;
    public Boolean mesEnableProductionOrderOrdering;
    public Boolean mesShowProducedQuantityAlways;
    public Boolean mesEnableActivityTeamManagement;
    public Boolean mesEnableLotManagement;
    public Boolean mesQualityControlExecutedDefault;
    /**
     * Integer settings are also nullable, and their numeric codes are not interpreted here.
     */
    public Integer articleStagesNavigationStart;
    public Integer mesArticleStageSequencingMode;
    public Boolean mesShowArticleStageProgress;
    public Boolean mesEnableArticleStageMachinePriorities;
    public Boolean mesArticleStageQuantityOnCompletion;
    public Boolean mesArticleStageQuantityOnPause;
    public Integer mesArticleStageReopeningTimeLimit;
    public Boolean mesUnsupervisedOwnership;
    public Integer mesOrderedArticleStagesLimit;
    public Boolean mesShowGroupedArticleStages;
    public Boolean mesShowOrphanRequiredQuantitiesOnStageDetails;
    public Boolean mesHideNotPlannedProductionOrders;
    public Integer mesQualityControlsOnArticleStageCompletion;
    public Integer mesQualityControlsOnActivityStart;
    public Integer mesGuidelinesOnActivityStart;
    public Boolean attendancesEnableBadgeHardware;
    public Boolean attendancesEnableBadgeHardwareAutomaticAction;
    public Boolean mesEnableBadgeHardware;
    public Boolean mesStoreLoadDefaultStorePresel;
    public Boolean mesStoreUnloadDefaultStorePresel;
    public Boolean enableAttendanceGeoLocation;
    public Boolean mesEnablePickingList;
    public Integer mesAttendanceMode;
    public Integer attendancesLoginExpiration;
    public Integer mesLoginExpiration;
    public Boolean mesEnablePin;
    public Boolean attendancesEnablePin;
    public Boolean isPinCoverDeleted;
    public Integer badgeLength;
    public Boolean mesRejectedQuantities;
    public Boolean mesMachineStationQuantityUnitaryIncrement;
    public Integer mesCompletedHidingTime;
    public Integer mesLabelPrintForRootOnCompletion;
    public Integer mesLabelPrintForComponentOnCompletion;
    public Integer mesNotSupervisedEndMinutesStep;
    public Integer mesPrintArticleStagesEnabled;
    public Boolean mesShowCustomerRefCodeOnOrderArticle;
    public Boolean mesShowCustomerRefCodeOnOrder;
    public Boolean mesEnableDoneArticleStageActions;
    public Boolean mesEnableArticleStageUserPriorities;
    public Integer mesPlannedStartFilterToleranceDays;
    public Integer mesArticleStageGroupQuantityCoverage;
    public Boolean mesEnableBomUpdate;
    public Boolean mesUserActivitiesPauseOnNewStart;
    public Integer mesDeferredEditableDays;
    public Boolean mesDeferredInsert;
    public Integer mesDeferredInsertStep;
    public Boolean mesEnableLocalProcessedCounter;
    public Boolean mesEnableMachineUnavailabilityEnding;
    public Integer usersPhotoMode;
    public Boolean mesIsAddDocumentsEnabled;
    public Boolean mesIsLotMovementAutomaticEnabled;
    public Boolean mesManageArticleImage;
    public Boolean mesEnableTickets;
    public Boolean mesEnableTicketFromArticleStage;
    /**
     * Models$SyncDetailsForIncomingDeliveryNotes.emissionDateLimitDays is a primitive int, so
     * copying this Integer into it must handle null first or the unboxing fails.
     */
    public Integer mesIncomingDeliveryNotesSyncLimitDays;
    public Boolean mesManageArticleStageRequiredQuantities;
    public Boolean mesEnableArticleStageGenericSignature;
    public Boolean mesEnableActualActivityCustomId;
    public Integer mesEventEditMode;
    public Integer mesAsQuantityExceededCheck;
    public Integer mesAsQuantityNotReachedCheck;
}
