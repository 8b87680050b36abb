/*
 * Gathers everything one client payload carries into a single object: the inherited fields plus
 * one field per entity kind. The deleted* fields name entries by int id or by String sync key,
 * while the updated* lists carry whole model objects, including the accounting document types
 * declared alongside. No field has an initializer, so each collection is null until assigned, and
 * a reader must guard against null before iterating instead of assuming an empty collection.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Inherits every public field of Models$PresenzeInputData, so an instance carries those as well as
 * the ones declared here.
 */
public class Models$AppInputData extends Models$PresenzeInputData {
    /**
     * An ArrayList, unlike the deleted* sets below, so order and repeated entries are kept.
     */
    public ArrayList<Models$ToBeDownloadedImageData> articleImagesData;

    /**
     * The deleted*Ids fields are HashSets of int ids. A repeated id is stored only once, and
     * iteration order is unspecified, so processing must not depend on the order in which ids were
     * added.
     */
    public HashSet<Integer> deletedAccountingDocumentTypesIds;
    public HashSet<Integer> deletedAccountingDocumentsIds;
    public HashSet<Integer> deletedAccountingDocumentRowsIds;
    /**
     * Sync-key sets hold String keys instead of int ids. They are the same kind of value as the
     * syncKey field of Models$_AccountingDocumentCheckRecordBase.
     */
    public HashSet<String> deletedAccountingDocumentCheckRecordsSyncKeys;
    public HashSet<Integer> deletedArticleCodeTypesIds;
    public HashSet<Integer> deletedArticlesForArticleCodeTypesIds;
    public HashSet<Integer> deletedArticlesIds;
    public HashSet<Integer> deletedArticleStageMachinePrioritiesIds;
    public HashSet<Integer> deletedArticleStageGroupsForArticleStagesIds;
    public HashSet<Integer> deletedArticleStagesIds;
    /**
     * Unlike its neighbours, this deletion entry is a list of whole input objects rather than a
     * set of scalar keys. Duplicates therefore survive, and matching depends on those objects' own
     * fields.
     */
    public ArrayList<Models$ActualActivitiesForEquipmentSerialNumberInput> deletedActualActivitiesForEquipmentSerialNumbers;
    public HashSet<String> deletedActualActivitiesSyncKeys;
    public HashSet<String> deletedArticleRejectedQuantitiesSyncKeys;
    public HashSet<String> deletedArticleStageProcessedCountersSyncKeys;
    public HashSet<String> deletedArticleStageProducedQuantitiesSyncKeys;
    public HashSet<String> deletedArticleStageRejectedQuantitiesSyncKeys;
    public HashSet<Integer> deletedArticleStageUserPrioritiesIds;
    /**
     * Deletions here are Models$ArticleStageForEquipmentIdentifier objects, whereas
     * updatedArticleStagesForEquipments further down carries full Models$ArticleStageForEquipment
     * records.
     */
    public ArrayList<Models$ArticleStageForEquipmentIdentifier> deletedArticleStagesForEquipments;
    public HashSet<String> deletedComponentUsedQuantitiesSyncKeys;
    public HashSet<Integer> deletedAttributesIds;
    public HashSet<Integer> deletedAttributeChoicesIds;
    public HashSet<Integer> deletedContactsIds;
    public HashSet<Integer> deletedCustomOperationsIds;
    public HashSet<Integer> deletedExpertiseAreasIds;
    public HashSet<Integer> deletedLotsIds;
    public HashSet<Integer> deletedMachinesIds;
    public HashSet<Integer> deletedMachineTypesIds;
    public HashSet<Integer> deletedMaintenanceForMachinesIds;
    public HashSet<Integer> deletedMaintenanceForSerialNumbersIds;
    public HashSet<Integer> deletedMaintenanceTypesIds;
    public HashSet<String> deletedMaintenanceMachineReportsSyncKeys;
    public HashSet<String> deletedMaintenanceMachineSessionsSyncKeys;
    public HashSet<String> deletedMaintenanceSerialNumberReportsSyncKeys;
    public HashSet<String> deletedMaintenanceSerialNumberSessionsSyncKeys;
    public HashSet<Integer> deletedMachineUnavailabilitiesIds;
    public HashSet<Integer> deletedOrderArticlesIds;
    public HashSet<Integer> deletedOrderGroupsIds;
    public HashSet<Integer> deletedOrdersIds;
    public HashSet<String> deletedPickingListsSyncKeys;
    public HashSet<Integer> deletedPrintersIds;
    public HashSet<String> deletedQualityControlRecordsSyncKeys;
    public HashSet<Integer> deletedQualityControlGroupsIds;
    public HashSet<Integer> deletedQualityControlsIds;
    public HashSet<Integer> deletedQualityControlsForArticleStagesIds;
    public HashSet<String> deletedQualityControlValuesSyncKeys;
    public HashSet<Integer> deletedQuizLastCompletionDenormsIds;
    public HashSet<Integer> deletedQuizQuestionAnswersIds;
    public HashSet<Integer> deletedQuizQuestionsIds;
    public HashSet<Integer> deletedQuizRulesIds;
    public HashSet<Integer> deletedQuizTopicsIds;
    public HashSet<Integer> deletedQuizzesIds;
    public HashSet<Integer> deletedScheduledActivitiesIds;
    public HashSet<Integer> deletedTicketStepsIds;
    public HashSet<Integer> deletedTicketTypesIds;
    public HashSet<Integer> deletedTicketPrioritiesIds;
    public HashSet<String> deletedTicketsSyncKeys;
    public HashSet<Integer> deletedStagesIds;
    public HashSet<Integer> deletedStoresIds;
    public HashSet<Integer> deletedStoreStocksIds;
    public HashSet<String> deletedStoreMovementsSyncKeys;
    public HashSet<Integer> deletedToolsForMachinesIds;
    public HashSet<Integer> deletedUnitsIds;
    public HashSet<Integer> deletedArticleUnitTypesIds;
    /**
     * From here on the updated* lists carry full records. Being ArrayLists, they can hold two
     * entries for the same row and they preserve the order in which entries were added.
     */
    public ArrayList<Models$ActualActivityInput> updatedActualActivities;
    public ArrayList<Models$ArticleDescription> updatedArticleDescriptions;
    public ArrayList<Models$AttributeDescription> updatedAttributeDescriptions;
    public ArrayList<Models$AttributeChoiceDescription> updatedAttributeChoiceDescriptions;
    /**
     * Models$AttributeValue is reused for article, article stage and order values, and
     * Models$AttributeSelectedChoice is shared the same way. Only the list an entry sits in tells
     * which kind of owner it belongs to.
     */
    public ArrayList<Models$AttributeValue> updatedAttributeArticleValues;
    public ArrayList<Models$AttributeValue> updatedAttributeArticleStageValues;
    public ArrayList<Models$AttributeSelectedChoice> updatedAttributeArticleStageSelectedChoices;
    public ArrayList<Models$AttributeValue> updatedAttributeOrderValues;
    public ArrayList<Models$AttributeSelectedChoice> updatedAttributeOrderSelectedChoices;
    /**
     * Ticket attribute lists use the Sk variants of the value and choice models, not the plain
     * ones used above for articles, stages and orders.
     */
    public ArrayList<Models$AttributeValueSkInput> updatedAttributeTicketValues;
    public ArrayList<Models$AttributeSelectedChoiceSk> updatedAttributeTicketSelectedChoices;
    public ArrayList<Models$AttributeSelectedChoice> updatedAttributeArticleSelectedChoices;
    public ArrayList<Models$ArticleStageDescription> updatedArticleStageDescriptions;
    public ArrayList<Models$MachineDescription> updatedMachineDescriptions;
    /**
     * Models$DescriptionModel backs many description lists, including those for maintenance types,
     * ticket steps, accounting document types, quizzes, ticket typologies, stores and expertise
     * areas. As with attributes, only the field name tells which entity a description belongs to.
     */
    public ArrayList<Models$DescriptionModel> updatedMaintenanceTypeDescriptions;
    public ArrayList<Models$OrderStatus> updatedOrderStatuses;
    public ArrayList<Models$StageDescription> updatedStageDescriptions;
    public ArrayList<Models$UnitDescription> updatedUnitDescriptions;
    public ArrayList<Models$DescriptionModel> updatedTicketStepDescriptions;
    public ArrayList<Models$QualityControlDescription> updatedQualityControlDescriptions;
    public ArrayList<Models$QualityControlGroupDescription> updatedQualityControlGroupDescriptions;
    /**
     * Check data arrives as three lists: allocations, records and checks. Records use the Input
     * subtype, whose quantities are strings rather than BigDecimal.
     */
    public ArrayList<Models$AccountingDocumentCheckAllocation> updatedAccountingDocumentCheckAllocations;
    public ArrayList<Models$AccountingDocumentCheckRecordInput> updatedAccountingDocumentCheckRecords;
    public ArrayList<Models$AccountingDocumentCheck> updatedAccountingDocumentChecks;
    public ArrayList<Models$AccountingDocumentType> updatedAccountingDocumentTypes;
    public ArrayList<Models$DescriptionModel> updatedAccountingDocumentTypeDescriptions;
    /**
     * Incoming delivery notes and their rows reuse the generic Models$AccountingDocument and
     * Models$AccountingDocumentRow shapes; no dedicated type exists for them.
     */
    public ArrayList<Models$AccountingDocument> updatedAdIncomingDeliveryNotes;
    public ArrayList<Models$AccountingDocumentRow> updatedAdIncomingDeliveryNoteRows;
    /**
     * Rejected quantities come in two separate lists with different element types: this one, and
     * updatedRejectedQuantities near the end.
     */
    public ArrayList<Models$ArticleRejectedQuantityInput> updatedArticleRejectedQuantities;
    public ArrayList<Models$ArticleStageProcessedCounterInput> updatedArticleStageProcessedCounters;
    public ArrayList<Models$ProducedQuantityInput> updatedProducedQuantities;
    public ArrayList<Models$DescriptionModel> updatedQuizDescriptions;
    public ArrayList<Models$DescriptionModel> updatedQuizQuestionDescriptions;
    public ArrayList<Models$DescriptionModel> updatedQuizQuestionAnswerDescriptions;
    public ArrayList<Models$DescriptionModel> updatedQuizTopicDescriptions;
    public ArrayList<Models$DescriptionModel> updatedTicketTypologyDescriptions;
    public ArrayList<Models$DescriptionModel> updatedTicketTypeDescriptions;
    public ArrayList<Models$DescriptionModel> updatedTicketPriorityDescriptions;
    public ArrayList<Models$DescriptionModel> updatedStoreDescriptions;
    public ArrayList<Models$ArticleStageForEquipment> updatedArticleStagesForEquipments;
    public ArrayList<Models$Period> updatedPeriods;
    public ArrayList<Models$ActualActivitiesForEquipmentSerialNumberInput> updatedActualActivitiesForEquipmentSerialNumbers;
    public ArrayList<Models$ActualActivityNote> updatedActualActivityNotes;
    public ArrayList<Models$ActualActivityTeam> updatedActualActivityTeams;
    public ArrayList<Models$ArticleCodeType> updatedArticleCodeTypes;
    public ArrayList<Models$ArticleForArticleCodeType> updatedArticlesForArticleCodeTypes;
    public ArrayList<Models$ArticleStage> updatedArticleStages;
    public ArrayList<Models$ArticleStageGroupForArticleStage> updatedArticleStageGroupsForArticleStages;
    public ArrayList<Models$ArticleStageMachinePriority> updatedArticleStageMachinePriorities;
    public ArrayList<Models$ArticleStageUserPriority> updatedArticleStageUserPriorities;
    public ArrayList<Models$Attribute> updatedAttributes;
    public ArrayList<Models$AttributeChoice> updatedAttributeChoices;
    public ArrayList<Models$Contact> updatedContacts;
    public ArrayList<Models$Printer> updatedPrinters;
    public ArrayList<Models$RejectedCausalDescription> updatedRejectedCausalDescriptions;
    public ArrayList<Models$RejectedCausal> updatedRejectedCausals;
    public ArrayList<Models$CustomOperations> updatedCustomOperations;
    public ArrayList<Models$ComponentArticle> updatedComponentArticles;
    /**
     * Deferred activities have their own input type and list, separate from
     * updatedActualActivities.
     */
    public ArrayList<Models$DeferredActualActivityInput> updatedDeferredActualActivities;
    public ArrayList<Models$ArticleStageEvent> updatedArticleStageEvents;
    public ArrayList<Models$ExpertiseArea> updatedExpertiseAreas;
    public ArrayList<Models$DescriptionModel> updatedExpertiseAreaDescriptions;
    public ArrayList<Models$Lot> updatedLots;
    public ArrayList<Models$Machine> updatedMachines;
    public ArrayList<Models$MachineType> updatedMachineTypes;
    public ArrayList<Models$MaintenanceForMachine> updatedMaintenanceForMachines;
    public ArrayList<Models$MaintenanceForSerialNumber> updatedMaintenanceForSerialNumbers;
    public ArrayList<Models$MaintenanceType> updatedMaintenanceTypes;
    public ArrayList<Models$MaintenanceMachineLastReportDenorm> updatedMaintenanceMachineLastReportDenorms;
    public ArrayList<Models$MaintenanceMachineDenorm> updatedMaintenanceMachineDenorms;
    public ArrayList<Models$MaintenanceMachineReportInput> updatedMaintenanceMachineReports;
    public ArrayList<Models$MaintenanceMachineSessionInput> updatedMaintenanceMachineSessions;
    public ArrayList<Models$MaintenanceSerialNumberLastReportDenorm> updatedMaintenanceSerialNumberLastReportDenorms;
    public ArrayList<Models$MaintenanceSerialNumberDenorm> updatedMaintenanceSerialNumberDenorms;
    public ArrayList<Models$MaintenanceSerialNumberReportInput> updatedMaintenanceSerialNumberReports;
    public ArrayList<Models$MaintenanceSerialNumberSessionInput> updatedMaintenanceSerialNumberSessions;
    public ArrayList<Models$MachineUnavailability> updatedMachineUnavailabilities;
    public ArrayList<Models$Order> updatedOrders;
    public ArrayList<Models$OrderArticle> updatedOrderArticles;
    public ArrayList<Models$OrderGroup> updatedOrderGroups;
    public ArrayList<Models$ProductionOrderPriority> updatedProductionOrderPriorities;
    /**
     * Two document lists, typed Models$Document and Models$SkDocument, are kept apart and are not
     * merged into one collection.
     */
    public ArrayList<Models$Document> updatedDocuments;
    public ArrayList<Models$SkDocument> updatedSkDocuments;
    public ArrayList<Models$QualityControlGroup> updatedQualityControlGroups;
    public ArrayList<Models$QualityControl> updatedQualityControls;
    public ArrayList<Models$QualityControlsForArticleStage> updatedQualityControlsForArticleStages;
    public ArrayList<Models$QualityControlRecordInput> updatedQualityControlRecords;
    public ArrayList<Models$QualityControlValue> updatedQualityControlValues;
    public ArrayList<Models$Quiz> updatedQuizzes;
    public ArrayList<Models$QuizLastCompletionDenorm> updatedQuizLastCompletionDenorms;
    public ArrayList<Models$QuizQuestion> updatedQuizQuestions;
    public ArrayList<Models$QuizQuestionAnswer> updatedQuizQuestionAnswers;
    public ArrayList<Models$QuizRule> updatedQuizRules;
    public ArrayList<Models$QuizTopic> updatedQuizTopics;
    public ArrayList<Models$ScheduledActivity> updatedScheduledActivities;
    public ArrayList<Models$TicketInput> updatedTickets;
    public ArrayList<Models$TicketStep> updatedTicketSteps;
    public ArrayList<Models$TicketType> updatedTicketTypes;
    public ArrayList<Models$TicketPriority> updatedTicketPriorities;
    public ArrayList<Models$Store> updatedStores;
    public ArrayList<Models$StoreStock> updatedStoreStocks;
    public ArrayList<Models$StoreMovementInput> updatedStoreMovements;
    public ArrayList<Models$ToolsForMachine> updatedToolsForMachines;
    public ArrayList<Models$Unit> updatedUnits;
    public ArrayList<Models$ArticleUnitType> updatedArticleUnitTypes;
    public ArrayList<Models$UserExpertiseArea> updatedUserExpertiseAreas;
    public ArrayList<Models$ModelArticle> updatedModelArticles;
    public ArrayList<Models$RootArticle> updatedRootArticles;
    public ArrayList<Models$ArticleStageLink> updatedArticleStageLinks;
    public ArrayList<Models$ArticleStageRequiredQuantity> updatedArticleStageRequiredQuantities;

    /**
     * This list holds Models$ArticleStageRejectedQuantityInput, which differs from the
     * Models$ArticleRejectedQuantityInput used by updatedArticleRejectedQuantities above.
     */
    public ArrayList<Models$ArticleStageRejectedQuantityInput> updatedRejectedQuantities;
    public ArrayList<Models$ComponentUsedQuantityInput> updatedComponentUsedQuantities;
    public ArrayList<Models$StopCausal> updatedStopCausals;
    public ArrayList<Models$StopCausalDescription> updatedStopCausalDescriptions;

    /**
     * A list of boxed ints rather than a set like the deleted*Ids fields, so duplicates and order
     * are kept and a null element is possible.
     */
    public ArrayList<Integer> notReopenedArticleStagesIds;

    /**
     * Shares its name with completedUserQuizzes in Models$AppOutputData, but here the elements are
     * the Input model.
     */
    public ArrayList<Models$UserQuizInput> completedUserQuizzes;
}
