/*
 * Article stage definition with grouping, timing, staffing, signature and status settings,
 * identified through Models$PrimaryKeyIntInterface by its _id.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;

public class Models$ArticleStage implements Models$PrimaryKeyIntInterface {
    /**
     * Boxed Integer and Boolean fields may be null to mean no value, while primitive int and
     * boolean fields always hold a number or flag.
     */
    public Integer articleId;
    public String articleStageGroupCode;
    public Integer articleStageGroupLevelId;
    public int articleStageTypologyId;
    public String color;
    public double duration;
    public int expectedOutsideDays;
    public Integer expertiseAreaId;
    public String guidelines;
    public Boolean isArticleStageGroupParallel;
    public Boolean isArticleStageGroupValid;
    public boolean isExternal;
    public boolean isForClosing;
    public Boolean isWithDeferredQuantity;
    /**
     * limitQuantity is held as a String, not as a numeric type.
     */
    public String limitQuantity;
    public Integer machineScopeId;
    public Integer machinesNr;
    public boolean multiplyPerQuantity;
    public String notes;
    public Integer roleId;
    public String stageCode;
    public ArrayList<Models$ArticleStageTargetModel> targets;
    public Integer usersNr;
    public int visualOrder;
    /**
     * _id and stageId default to 0, so getPrimaryKey returns 0 for a stage whose id was never
     * assigned.
     */
    public int _id = 0;
    public int stageId = 0;
    public boolean isDone = false;
    public boolean disableActualActivityCustomId = false;
    public boolean isSignatureForCompletionRequired;
    public boolean isSignatureForStartRequired = false;
    public boolean isIndirect = false;
    public boolean isRework = false;

    @Override // it.mimedex.iriday.serverquery.Models$PrimaryKeyIntInterface
    public int getPrimaryKey() {
        return this._id;
    }
}
