package it.mimedex.iriday;

import unnamed.EntityType;

/**
 * The article stage list for the topic ARTICLE_STAGE_GROUP: a single stage group row opened from a list.
 */
public class ArticleStageGroupFragment extends ArticleStagesFragment {

	@Override
	public EntityType getDetailType() {
		return EntityType.ARTICLE_STAGE_GROUP;
	}
}
