/*
 * Fragment variant whose data source is the article stage group entity type.
 */
package unnamed;

public class ArticleStageItem2 extends it.mimedex.iriday.ArtStagesFragment {
    @Override
    public final EntityType createDataSource() {
        return EntityType.ARTICLE_STAGE_GROUP;
    }
}
