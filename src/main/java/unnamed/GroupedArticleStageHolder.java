/*
 * An ArticleStagesFragment with detail type GROUPED_ARTICLE_STAGES; both constructors pass 0
 * upward and ignore any int argument.
 */
package unnamed;

import it.mimedex.iriday.ArticleStagesFragment;

public class GroupedArticleStageHolder extends ArticleStagesFragment 
{
	public GroupedArticleStageHolder()
	{
		super(0);
	}

	@Override
	public final EntityType getDetailType()
	{
		return EntityType.GROUPED_ARTICLE_STAGES;
	}

	public GroupedArticleStageHolder(int i)
	{
		super(0);
	}
}
