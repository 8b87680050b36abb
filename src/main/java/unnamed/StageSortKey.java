package unnamed;

/**
 * Chiavi possibili per l'ordinamento degli stage
 */
public enum StageSortKey {

  /**
   * Declaration order fixes ordinal(), so reordering changes any ordinal-based use.
   */
  ARTICLE_STAGE_ITEM_TYPE,

  ARTICLE_STAGE_ORDINAMENTO,

  ARTICLE_STAGE_VISUAL_ORDER,

  ITEM_CODE,

  MACHINE_PRIORITY,

  USER_PRIORITY,

  PRODUTION_ORDER_CODE,

  ARTICLE_CODE,

  PRODUCTION_ORDER_PRIORITY

}
