package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

import it.mimedex.iriday.Settings;

/**
 * The settings of a session, as Session resolves them from the device, per-user rows and
 * "settingPrefs".
 */
public final class ScreenConfigs {
    public MesMode source;
    public int loginExpirationSeconds;
    public NavigationType navigationMode;
    public boolean deferredInsert;
    public HashMap<EntityType, String> viewParamsByContext;
    public HashMap<String, String> extraParams;
    public ArrayList<MainMenuItem> allowedChoices;
    public ArrayList<MainMenuItem> pinnedChoices;
    public ArrayList<MainMenuItem> otherChoices;
    public ExpertiseSelection expertiseAreas;
    public boolean enableStoreManagement;
    public boolean enableTickets;
    public boolean enableTicketFromArticleStage;
    public boolean manageArticleImage;
    public boolean pauseOnNewStart;
    public Integer orderedArticleStagesLimit;
    /** the ordered-stages limit is not applied (no setting sets it: the limit applies) */
    public boolean stageLimitDisabled;
    /** machine-detail navigation opens the machine's stage list (LavoriActivity.navigateTo); no preference sets it yet */
    public boolean stagesForMachineDetail;
    /** an extra SQL condition on the work lists' stages (no setting sets it: none) */
    public String extraFilter;
    public boolean machineUnavailabilityEnding;
    public Long reopeningTimeLimitMs;
    public Long hidingTimeMs;
    public boolean rejectedQuantities;
    public boolean enableLocalProcessedCounter;
    public boolean articleStageQuantityOnCompletion;
    public boolean articleStageQuantityOnPause;
    /** deferred reports go on without their quantity (no setting sets it: the quantity is asked) */
    public boolean skipQuantity;
    public int articleStageSequencingMode;
    public boolean showGroupedArticleStages;
    public boolean unsupervisedOwnership;
    public boolean machineStationQuantityUnitaryIncrement;
    public boolean enableArticleStageUserPriorities;
    public boolean enableArticleStageMachinePriorities;
    public boolean enableProductionOrderOrdering;
    public boolean enableDoneArticleStageActions;
    public boolean showProducedQuantityAlways;
    public boolean enableLotManagement;
    public boolean enableBomUpdate;
    public boolean enableBomOrPickingList;
    public boolean manageArticleStageRequiredQuantities;
    /** days of incoming delivery notes synced and listed by the shipment check */
    public Integer shipmentsCheckDays;
    public Settings.StartupPromptMode guidelinesOnActivityStart;
    public Settings.StartupSyncMode qualityControlsOnActivityStart;
    public Settings.MandatoryMode qualityControlsOnArticleStageCompletion;
    public Integer deferredEditableDays;
    public boolean enableActualActivityCustomId;
    public boolean lotMovementAutomaticEnabled;
    public Settings.ViewParamsDeferred viewParamsDeferred;
    public int plannedStartFilterToleranceDays;
    public boolean hideNotPlannedProductionOrders;
    public Settings.DetailLevel articleStageGroupQuantityCoverage;
    public Settings.PrintMode printArticleStages;
    public Settings.StageCompletionMode labelPrintForRootOnCompletion;
    public Settings.StageCompletionMode labelPrintForComponentOnCompletion;
    public boolean storeLoadDefaultStorePresel;
    public boolean storeUnloadDefaultStorePresel;
    public Settings.WarningLevel quantityNotReachedCheck;
    public Settings.ConstraintLevel quantityExceededCheck;
    public boolean enableArticleStageGenericSignature;
    public boolean enableActivityTeamManagement;
    public int incomingDeliveryNotesSyncLimitDays;

    /**
     * Stage sequencing is enforced (any sequencing mode but 0, the free one): a stage can start only
     * once the stages before it are no longer pending, and the lists hide the others.
     */
    public boolean isStartableOnly() {
        return articleStageSequencingMode != 0;
    }

    /** The view options of the rows of a topic, read from its flag string. */
    public ViewParams getViewParams(EntityType topic) {
        return new ViewParams(topic, viewParamsByContext);
    }

    /** Bare settings: the caller fills them. */
    public ScreenConfigs() {}

    /** Empty lists and maps, no expertise areas, every check and prompt disabled, 60 s login expiration. */
    public ScreenConfigs(MesMode source) {
        this.source = source;
        loginExpirationSeconds = 60;
        viewParamsByContext = new HashMap<>();
        extraParams = new HashMap<>();
        allowedChoices = new ArrayList<>();
        pinnedChoices = new ArrayList<>();
        otherChoices = new ArrayList<>();
        expertiseAreas = new ExpertiseSelection();
        guidelinesOnActivityStart = Settings.StartupPromptMode.DISABLED;
        qualityControlsOnActivityStart = Settings.StartupSyncMode.DISABLED;
        qualityControlsOnArticleStageCompletion = Settings.MandatoryMode.DISABLED;
        quantityNotReachedCheck = Settings.WarningLevel.NONE;
        quantityExceededCheck = Settings.ConstraintLevel.NONE;
        labelPrintForRootOnCompletion = labelPrintForComponentOnCompletion = Settings.StageCompletionMode.DISABLED;
        printArticleStages = Settings.PrintMode.NONE;
    }
}
