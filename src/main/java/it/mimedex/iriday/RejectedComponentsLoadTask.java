/*
 * Builds the dialog's rows in two phases in doInBackground. A single query over the stage's BOM
 * creates the rows in display order and records each row's article type in a parallel list. Then
 * one causal query per row fills that row's causals. Both queries go through the provider's
 * raw-query URI and use the device locale for descriptions. onPostExecute passes the rows on only
 * while the dialog is attached.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Locale;

import it.mimedex.iriday.mes.R;
import unnamed.BitmapLoader;
import unnamed.RejectedComponentRow;
import unnamed.StopCausal;

/**
 * Loads the rows of ComponentsRejectedDialogFragment: the BOM components of the stage's article
 * (with model article, unit and image) and, for each, the rejection causals valid for its article
 * type (a causal with no article types is valid for all).
 */
public final class RejectedComponentsLoadTask extends AsyncTask<Void, Void, ArrayList<RejectedComponentRow>> {
    /**
     * Bind order is the locale three times (article, model and unit descriptions) and then the
     * stage id. The inner joins drop a component whose article or unit row is missing, while the
     * model, descriptions and image are optional. The unit code prefers the company translation,
     * then the translation, then the base code.
     */
    private static final String COMPONENTS_SQL = "SELECT _ar._id AS _articleId, _ar.ArticleCode AS _articleCode, _ar.ArticleTypeId AS _articleTypeId,"
            + " _arde.Description AS _articleDescription, _mo._id AS _baseArticleId, _mo.ArticleCode AS _baseCode, _mode.Description AS _baseDescription,"
            + " COALESCE(_unde.TranslatedCodeForCompany, _unde.TranslatedCode, _un.Code) AS _unitCode, _un.IsInteger AS _unitIsInteger,"
            + " _im.Path AS _imagePath, _im.StateId AS _imageStateId"
            + " FROM tArticleStages _as JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId"
            + " JOIN tArticles _ar ON _bo.ChildArticleId = _ar._id JOIN tUnits _un ON _ar.UnitId = _un._id"
            + " LEFT JOIN tArticles _mo ON _ar.ModelArticleId = _mo._id"
            + " LEFT JOIN tArticleDescriptions _arde ON _ar._id = _arde._id AND _arde.Locale = ?"
            + " LEFT JOIN tArticleDescriptions _mode ON _mo._id = _mode._id AND _mode.Locale = ?"
            + " LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = ?"
            + " LEFT JOIN tImages _im ON _ar.ImageId = _im._id"
            + " WHERE _as._id = ? ORDER BY _bo.VisualOrder, _ar.ArticleCode, _ar._id";
    /**
     * Bind order is the locale, then the article type id. Example: a causal linked to types 2 and
     * 5 is listed only for rows of type 2 or 5, and a causal with no links is listed for every
     * row.
     */
    private static final String CAUSALS_SQL = "SELECT _rc._id AS _id, _rcd.Description AS _description FROM tRejectedCausals _rc"
            + " LEFT JOIN tRejectedCausalDescriptions _rcd ON _rc._id = _rcd._id AND _rcd.Locale = ?"
            + " WHERE _rc.IsForArticle = 1 AND _rc.IsHidden = 0"
            + " AND (NOT EXISTS (SELECT 1 FROM tRejectedCausalsForArticleTypes _rcat WHERE _rcat.RejectedCausalId = _rc._id)"
            + " OR EXISTS (SELECT 1 FROM tRejectedCausalsForArticleTypes _rcat WHERE _rcat.RejectedCausalId = _rc._id AND _rcat.ArticleTypeId = ?))"
            + " ORDER BY _rcd.Description, _rc._id";

    public final ComponentsRejectedDialogFragment dialog;
    private final int articleStageId;
    private final ContentResolver resolver = MyApplication.appContext.getContentResolver();
    /**
     * Locale.toString gives a value such as "it_IT", which is matched against the Locale columns.
     */
    private final String locale = Locale.getDefault().toString();

    public RejectedComponentsLoadTask(ComponentsRejectedDialogFragment dialog) {
        this.dialog = dialog;
        // The stage id is read when the task is built, so the background thread does not touch the
        // fragment.
        this.articleStageId = dialog.stageItem.id;
    }

    @Override
    protected ArrayList<RejectedComponentRow> doInBackground(Void... params) {
        ArrayList<RejectedComponentRow> rows = new ArrayList<>();
        ArrayList<Integer> typeIds = new ArrayList<>();
        Cursor c = null;
        try {
            c = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, COMPONENTS_SQL,
                    new String[]{locale, locale, locale, String.valueOf(articleStageId)}, null);
            // Cancellation stops reading further rows, but rows already added are kept.
            while (c != null && c.moveToNext() && !isCancelled()) {
                RejectedComponentRow row = new RejectedComponentRow();
                rows.add(row);
                row.articleId = c.getInt(c.getColumnIndex("_articleId"));
                row.code = c.getString(c.getColumnIndex("_articleCode"));
                row.description = c.getString(c.getColumnIndex("_articleDescription"));
                // The check keeps a missing model from being read as id 0; baseArticleId is then
                // left unset.
                if (!c.isNull(c.getColumnIndex("_baseArticleId"))) {
                    row.baseArticleId = c.getInt(c.getColumnIndex("_baseArticleId"));
                }
                row.baseCode = c.getString(c.getColumnIndex("_baseCode"));
                row.baseDescription = c.getString(c.getColumnIndex("_baseDescription"));
                row.unit = CursorUtils.fromCursor(c, null, "_unitCode", "_unitIsInteger");
                // A missing image or missing state gives state 0.
                row.image.state = c.isNull(c.getColumnIndex("_imageStateId")) ? 0 : c.getInt(c.getColumnIndex("_imageStateId"));
                String path = c.getString(c.getColumnIndex("_imagePath"));
                if (path != null) {
                    // A bitmap is loaded only when there is an image path; otherwise bitmap keeps
                    // the row's default.
                    row.image.bitmap = BitmapLoader.load(path, R.dimen.components_use_dialog_fragment_component_image_side,
                            R.dimen.components_use_dialog_fragment_component_image_side);
                }
                // A null type is still added, so typeIds.get(i) always belongs to rows.get(i).
                typeIds.add(c.isNull(c.getColumnIndex("_articleTypeId")) ? null : c.getInt(c.getColumnIndex("_articleTypeId")));
            }
        } finally {
            // Closed before the second phase reuses c for the per-row queries.
            if (c != null) c.close();
        }
        for (int i = 0; i < rows.size() && !isCancelled(); i++) {
            Integer typeId = typeIds.get(i);
            try {
                c = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, CAUSALS_SQL,
                        new String[]{locale, typeId == null ? "" : String.valueOf(typeId)}, null);
                while (c != null && c.moveToNext()) {
                    StopCausal causal = new StopCausal();
                    causal.id = c.getInt(c.getColumnIndex("_id"));
                    causal.description = c.getString(c.getColumnIndex("_description"));
                    rows.get(i).causals.add(causal);
                }
            } finally {
                // Each row's cursor is closed before the next query; a null query result leaves c
                // null, so nothing is closed twice.
                if (c != null) c.close();
            }
        }
        return rows;
    }

    @Override
    protected void onPostExecute(ArrayList<RejectedComponentRow> rows) {
        // When the dialog is detached, the loaded rows are discarded.
        if (dialog.getActivity() != null) {
            dialog.showComponents(rows);
        }
    }
}
