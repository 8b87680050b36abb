/*
 * Lists the fields a list screen can filter on. Each field pairs an EntityType topic with a
 * qualified column name. CONTACT_NAME has no column and ARTICLE_STAGE_GROUP_CODE has no topic.
 * doFilterForViewParams decides whether a field applies to a screen by reading one ViewParams flag
 * per constant.
 */
package it.mimedex.iriday;

import unnamed.EntityType;
import unnamed.ViewParams;

public enum ListFilterField {
  CONTACT_NAME(EntityType.CONTACTS, null),
  ORDER_GROUP_CODE(EntityType.ORDER_GROUPS, "Code.Code"),
  CUSTOMER_ORDER_CODE(EntityType.ORDERS, "tOrders.Code"),
  PRODUCTION_ORDER_CODE(EntityType.PRODUCTION_ORDERS, "aProductionOrders.ArticleCode"),
  PRODUCTION_ORDER_CREATED_BY_CODE(EntityType.PRODUCTION_ORDERS, "aProductionOrderModels.ArticleCode"),
  PRODUCTION_ORDER_DESCRIPTION(EntityType.PRODUCTION_ORDERS, "aProductionOrderDescriptions.Description"),
  ARTICLE_CODE(EntityType.ARTICLES, "tArticles.ArticleCode"),
  ARTICLE_CREATED_BY_CODE(EntityType.ARTICLES, "aArticleModels.ArticleCode"),
  ARTICLE_DESCRIPTION(EntityType.ARTICLES, "tArticleDescriptions.Description"),
  ARTICLE_STAGE_CODE(EntityType.ARTICLE_STAGES, "tArticleStages.StageCode"),
  ARTICLE_STAGE_DESCRIPTION(EntityType.ARTICLE_STAGES, "tArticleStageDescriptions.Description"),
  ARTICLE_STAGE_GROUP_CODE(null, "tArticleStageGroups.Code");

  /**
   * Entity type the field belongs to; null for ARTICLE_STAGE_GROUP_CODE.
   */
  EntityType topic;
  /**
   * Column path in table.column form, such as "tOrders.Code"; null for CONTACT_NAME.
   */
  String filterField;

  ListFilterField(final EntityType topic, final String filterField) {
    this.topic = topic;
    this.filterField = filterField;
  }

  /**
   * Returns false for every constant when viewParams is null. For a non-null value,
   * ARTICLE_STAGE_GROUP_CODE is always true and every other constant returns its own single flag,
   * for example ARTICLE_DESCRIPTION returns hasArticleCodeOnly.
   */
  public boolean doFilterForViewParams(final ViewParams viewParams) {
    if (viewParams != null)
      switch (this) {
        case CONTACT_NAME:
          return viewParams.hasContactNameField;
        case ORDER_GROUP_CODE:
          return viewParams.isOrderGroups;
        case CUSTOMER_ORDER_CODE:
          return viewParams.hasOrderCodeField;
        case PRODUCTION_ORDER_CODE:
          return viewParams.hasProductionOrderCodeField;
        case PRODUCTION_ORDER_CREATED_BY_CODE:
          return viewParams.hasCreatedByCodeField;
        case PRODUCTION_ORDER_DESCRIPTION:
          return viewParams.hasProductionOrderCodeOnly;
        case ARTICLE_CODE:
          return viewParams.hasArticleCodeField;
        case ARTICLE_CREATED_BY_CODE:
          return viewParams.hasArticleCreatedByCodeField;
        case ARTICLE_DESCRIPTION:
          return viewParams.hasArticleCodeOnly;
        case ARTICLE_STAGE_CODE:
          return viewParams.hasCodeOnly;
        case ARTICLE_STAGE_DESCRIPTION:
          return viewParams.hasNotCodeMain;
        case ARTICLE_STAGE_GROUP_CODE:
          return true;
      }
    // Reached only when viewParams is null, because the switch has a case for every constant; a
    // new constant added without a case would also land here.
    return false;
  }
}
