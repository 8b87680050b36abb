/*
 * Loads, in the background, the stockable raw-material articles that the picking screen can offer,
 * filtered by the code typed in its filter field, and hands the list back to the screen.
 * onPreExecute reads the filter on the UI thread. doInBackground runs one SQL query through the
 * provider and fills result. onPostExecute stores result in the owner's list data, marks it loaded
 * and refreshes the owner.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.Locale;

import unnamed.RawMaterial;
import unnamed.RawMaterialList;
import unnamed.StringUtils;

public final class RawMaterialLoadTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Written on the worker thread and read in onPostExecute; it holds the rows read so far.
     */
    public volatile RawMaterialList result;
    public String locale;
    public ContentResolver contentResolver;
    public final PickingScreen owner;
    /**
     * Captured on the UI thread in onPreExecute, before the background work starts.
     */
    private String filterText;

    public RawMaterialLoadTask(PickingScreen owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute()
    {
        filterText = owner.filterEditText.getText().toString();
    }

    @Override
    public final Void doInBackground(Void... voids)
    {
        result = new RawMaterialList(0);
        locale = Locale.getDefault().toString();
        contentResolver = MyApplication.appContext.getContentResolver();
        Cursor c = null;

        try {
            // The filter was read from the owner's view on the UI thread before the task started.
            final String filter = filterText;
            // An empty filter adds no condition; otherwise the text goes into a LIKE clause after
            // toLikePattern turns it into a pattern literal.
            final String filterSql = StringUtils.isEmpty(filter) ? "" : " AND _ar.ArticleCode like " +
                    DbUtils.buildLikePattern(filter, false);
            // The setting chooses which articles to exclude: either children with a positive
            // required quantity for the stage, matched on stage.sequence, or BOM children of
            // stageDetail.id; in both cases their ModelArticleId values are left out.
            final boolean useRequiredQuantities = owner.host.session.settings.manageArticleStageRequiredQuantities;
            final ArticleStage stage = owner.stage;
            final String subQuery = useRequiredQuantities ?
                    " SELECT _ch.ModelArticleId " +
                            "FROM tArticleStageRequiredQuantities _rq " +
                            " JOIN tArticles _ch ON _rq.ArticleId = _ch._id " +
                            "WHERE _rq.ArticleStageId = " + stage.sequence + " AND _rq.Quantity > 0" :

                    " SELECT _ch.ModelArticleId " +
                            "FROM tBom _bo " +
                            " JOIN tArticles _ch ON _bo.ChildArticleId = _ch._id " +
                            "WHERE _bo.ParentArticleId = " + stage.stageDetail.id;
            // Keeps enabled, stockable, non-production, non-equipment raw-material articles; the
            // LEFT JOIN keeps articles that have no description in this locale, leaving their
            // Description null.
            String queryStr =
                            "SELECT _ar._id, _ar.ArticleCode, _de.Description " +
                            "FROM tArticles _ar " +
                            " LEFT JOIN tArticleDescriptions _de " +
                            "ON _ar._id = _de._id AND _de.Locale = '" + locale + "' " +
                            "WHERE _ar.IsProduction = 0 " +
                            "AND _ar.IsDisabled = 0 " +
                            "AND _ar.IsEquipment = 0 " +
                            " AND _ar.BomType = " + BomType.RAW_MATERIAL.id + " " +
                            "AND _ar.IsStockable = 1 " + filterSql +
                            " AND _ar. _id NOT IN ( " + subQuery + " ) " +
                            "ORDER BY _ar.ArticleCode";

            // Get data from DB
            c = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
                    queryStr, null, null);
            if (c != null) {
                // A cancelled task stops reading early; AsyncTask then calls onCancelled instead
                // of onPostExecute, so the partial list is not delivered.
                while (c.moveToNext() && !isCancelled()) {
                    RawMaterial rm = new RawMaterial();
                    result.items.add(rm);
                    rm.id = c.getInt(c.getColumnIndex("_id"));
                    rm.code = c.getString(c.getColumnIndex("ArticleCode"));
                    rm.description = c.getString(c.getColumnIndex("Description"));
                }
            }
        }
        finally
        {
            if (c != null)
                c.close();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid)
    {
        // Runs on the UI thread; it replaces the owner's raw-material list before refreshing it.
        owner.listData.rawMaterials = result;
        owner.loaded = true;
        owner.refresh();
    }
}
