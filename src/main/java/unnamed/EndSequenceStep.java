package unnamed;

/** Steps of an end sequence, dispatched by ordinal in StepDispatcher.processCurrentStep. */
public enum EndSequenceStep {
    ARTICLE_STAGE_COMPLETION, MACHINE_SELECTION, SELECT_DATE_TIME, PRODUCE_QUANTITY, STOP_CAUSAL,
    START_WORK, DOCUMENTS_CHECK, PRODUCTION_QUEUE, QUALITY_CHECK, DATAMATRIX_CHECK,
    QUALITY_CONTROL_GROUPS_CHECK
}
