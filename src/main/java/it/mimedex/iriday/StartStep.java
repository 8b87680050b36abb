package it.mimedex.iriday;

/**
 * Steps of the start sequence run by SequenceRunner (queued by unnamed.ArticleInfo.build). Three names do
 * not say what the step does: RESTORE_DRAFT = machine choice for the start, PROGRESS = the start itself
 * (written with its machine), START_ARTICLE_STAGE = the start signature.
 */
public enum StartStep {
    CUSTOM_ID, QUALITY_CHECK, RESTORE_DRAFT, PROGRESS, EQUIPMENTS_WITH_USE_TRACKING_SELECTION,
    EQUIPMENTS_WITHOUT_USE_TRACKING_SELECTION, EQUIPMENTS_REQUEST, USE_STOCK, START_ARTICLE_STAGE,
    HOME_UP, GUIDELINES
}
