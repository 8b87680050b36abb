/*
 * Loads the codes to display for one article stage and one machine, both taken by id from the
 * holder's sendState, into a fresh ProgramStageCodes. doInBackground runs two raw SQL queries
 * through the provider's RAW_QUERY URI: one for stage, article, production order, localized
 * description and group, and one for the machine code. valid ends false if either row is missing.
 * On the UI thread, onPostExecute installs the result as holder.helper. It then fills either the
 * group layout or the article layout, depending on whether a group row was joined.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import it.mimedex.iriday.IridayProvider.UriTarget;

import java.util.Locale;

import unnamed.TaskState;

public final class StageCodeLoadTask extends AsyncTask<Void,Void,Void> {
    /**
     * Fragment that supplies the ids through sendState and owns the views filled after loading.
     * Only sendState is read off the UI thread.
     */
    public final SendProgramsFragment holder;
    public final ProgramStageCodes stageInfo;

    public StageCodeLoadTask(SendProgramsFragment holder) {
        this.holder=holder;
        // A new object for each task, so each run fills its own result.
        this.stageInfo=new ProgramStageCodes();
    }

    @Override
    public final Void doInBackground(Void... unused) {
        ContentResolver cr=MyApplication.appContext.getContentResolver();
        Cursor c=null;
        // The production order is the article's root article, found through a second join on
        // tArticles. The description is matched on the default Locale's string form, such as
        // "it_IT". Because every join is LEFT, a stage row comes back with nulls for missing
        // related rows; only a missing stage gives no row.
        String sql="SELECT _as.StageCode AS _articleStageCode, _asde.Description AS _articleStageDescription, _ar.ArticleCode AS _articleCode, _po.ArticleCode AS _productionOrderCode, _gr._id AS _articleStageGroupId, _gr.Code AS _articleStageGroupCode"
                +" FROM tArticleStages _as"
                +" LEFT JOIN tArticles _ar ON _as.ArticleId = _ar._id"
                +" LEFT JOIN tArticles _po ON _ar.RootArticleId = _po._id"
                +" LEFT JOIN tArticleStageDescriptions _asde ON _as._id = _asde.ArticleStageId AND Locale = '"+Locale.getDefault()+"' "
                +" LEFT JOIN tArticleStageGroups _gr ON _as._id = _gr._id"
                +" WHERE _as._id = "+holder.sendState.articleStageId;
        try {

            c=cr.query(UriTarget.RAW_QUERY.getUri(),null,sql,null,null);
            if(c!=null && c.moveToNext()){
                stageInfo.stageCode=c.getString(c.getColumnIndex("_articleStageCode"));
                stageInfo.stageDescription=c.getString(c.getColumnIndex("_articleStageDescription"));
                stageInfo.articleCode=c.getString(c.getColumnIndex("_articleCode"));
                stageInfo.productionOrderCode=c.getString(c.getColumnIndex("_productionOrderCode"));
                // The group comes from a LEFT JOIN, so a null group id means the stage has no
                // group.
                stageInfo.hasGroup=!c.isNull(c.getColumnIndex("_articleStageGroupId"));
                if(stageInfo.hasGroup){
                    stageInfo.groupCode=c.getString(c.getColumnIndex("_articleStageGroupCode"));
                }
                stageInfo.valid=true;
            } else {
                stageInfo.valid=false;
            }
        } finally {
            if(c!=null){
                c.close();
            }
        }
        // Reuses c because the earlier finally has already closed the first cursor. A missing
        // machine clears valid but keeps the stage fields.
        sql="SELECT Code FROM tMachines WHERE _id = "+holder.sendState.machineId;
        try {
            c=cr.query(UriTarget.RAW_QUERY.getUri(),null,sql,null,null);
            if(c!=null && c.moveToNext()){
                stageInfo.machineCode=c.getString(c.getColumnIndex("Code"));
            } else {
                stageInfo.valid=false;
            }
        } finally {
            if(c!=null){
                c.close();
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void unused) {
        // Assigned first because the branches below read through holder.helper, which is the same
        // object as stageInfo.
        holder.helper =stageInfo;
        if(TaskState.EXECUTED != TaskState.NOT_EXECUTED){
            if(stageInfo.hasGroup){
                holder.articleStageGroupText.setText((String) stageInfo.groupCode);
                holder.notGroupLayout.setVisibility(View.GONE);
                holder.articleStageGroupLayout.setVisibility(View.VISIBLE);
            } else {
                holder.productionOrderText.setText((String) holder.helper.productionOrderCode);
                holder.articleText.setText((String) holder.helper.articleCode);
                // Shows the localized description, or the raw stage code when the description is
                // null or empty.
                holder.articleStageText.setText((String) (TextUtils.isEmpty((String) holder.helper.stageDescription)? holder.helper.stageCode : holder.helper.stageDescription));
                holder.notGroupLayout.setVisibility(View.VISIBLE);
                holder.articleStageGroupLayout.setVisibility(View.GONE);
            }
            holder.machineText.setText((String) holder.helper.machineCode);
            holder.updateStatusView();
            // The progress bar is swapped for the main layout only after every text is set.
            holder.progressBar.setVisibility(View.GONE);
            holder.mainLayout.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.mainLayout.setVisibility(View.GONE);
        }

    }
}
