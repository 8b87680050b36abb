/*
 * Pairs each searchable field with the entity topic it filters and the table-qualified SQL column
 * its filter applies to. CONTACT_NAME has no column and ARTICLE_STAGE_GROUP_CODE has no topic.
 * doFilterForViewParams decides, for a given entity reference, whether a field's filter is
 * switched on by reading the matching flag.
 */
package it.mimedex.iriday;

import unnamed.EntityReference;
import unnamed.EntityType;

public enum SearchFilterField
{
	/**
	 * filterField is null for this field.
	 */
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
	/**
	 * No topic is bound to this field, so topic is null.
	 */
	ARTICLE_STAGE_GROUP_CODE(null, "tArticleStageGroups.Code"),
	;

	private SearchFilterField(EntityType topic, String filterField) {
		this.topic = topic;
		this.filterField = filterField;
	}

	/** Topic per il quale viene lanciato il filtro */
	EntityType topic;
	/** Nome proprietà (campo) nella query sql cui applicare il filtro */
	String filterField;

	/**
	 * Returns false for every field when viewParams is null. Otherwise each field reads its own
	 * flag, except ARTICLE_STAGE_GROUP_CODE, which is on for any non-null viewParams. For example,
	 * ARTICLE_CODE with filterArticleCode false yields false.
	 */
	public boolean doFilterForViewParams(EntityReference viewParams) {
		boolean result = false;
		if (viewParams != null) {
			switch (this) {
				case CONTACT_NAME: result = viewParams.filterContactName; break;
				case CUSTOMER_ORDER_CODE: result = viewParams.filterCustomerOrderCode; break;
				case PRODUCTION_ORDER_CODE: result = viewParams.filterProductionOrderCode; break;
				case PRODUCTION_ORDER_CREATED_BY_CODE: result = viewParams.filterProductionOrderCreatedByCode; break;
				case PRODUCTION_ORDER_DESCRIPTION: result = viewParams.filterProductionOrderDescription; break;
				case ARTICLE_CODE: result = viewParams.filterArticleCode; break;
				case ARTICLE_CREATED_BY_CODE: result = viewParams.filterArticleCreatedByCode; break;
				case ARTICLE_DESCRIPTION: result = viewParams.filterArticleDescription; break;
				case ARTICLE_STAGE_CODE: result = viewParams.filterArticleStageCode; break;
				case ARTICLE_STAGE_DESCRIPTION: result = viewParams.filterArticleStageDescription; break;
				case ORDER_GROUP_CODE: result = viewParams.filterOrderGroupCode; break;
				case ARTICLE_STAGE_GROUP_CODE: result = true; break;
			}
		}
		return result;
	}
}
