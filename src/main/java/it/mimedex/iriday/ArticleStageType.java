/*
 * Enum of article stage types carrying integer ids; get maps an id back to its constant.
 */
package it.mimedex.iriday;

/** Tipi di articleStage nel db */
public
enum ArticleStageType
{
    ARTICLE_STAGE( 0 ),
    GROUP( 1 ),
    INDIRECT_ARTICLE_STAGE( 2 ),
    ;


    int id;

    ArticleStageType( int id )
    {
        this.id = id;
    }


    public static
    ArticleStageType get( int id )
    {
        switch ( id )
        {
            case 1:
                return GROUP;
            case 2:
                return INDIRECT_ARTICLE_STAGE;
            // Every id except 1 and 2 yields ARTICLE_STAGE, so get never returns null.
            default:
                return ARTICLE_STAGE;
        }
    }


}
