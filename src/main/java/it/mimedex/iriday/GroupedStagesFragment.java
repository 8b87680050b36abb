package it.mimedex.iriday;

import unnamed.EntityType;

/**
 * The article stage list for the topic GROUPED_ARTICLE_STAGES: the stages of one stage group.
 */
public class GroupedStagesFragment extends ArticleStagesFragment {

	@Override
	public EntityType getDetailType() {
		return EntityType.GROUPED_ARTICLE_STAGES;
	}
}
