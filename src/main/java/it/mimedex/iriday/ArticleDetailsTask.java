/*
 * Runs a background lookup of the data that decides which detail tabs a work item shows: the
 * article linked to the owner's article stage, the user's view parameters for articles and article
 * stages, whether that article has child articles, and whether the stage has quality controls.
 * doInBackground only fills the volatile fields. onPostExecute, which AsyncTask runs on the main
 * thread afterwards, copies those fields into the owner, rebuilds its tab list and per-tab state
 * maps, and then notifies the activity if one is attached. The owner's articleStageId and userId
 * must be set before execute.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.EntityReference;
import unnamed.EntityType;

public final class ArticleDetailsTask extends AsyncTask<Void, Void, Void> {
    public final DettagliLavoroActivity.WorkDetailsData owner;

    /**
     * Stays null when no stage row matches or its ArticleId column is null; the child-article
     * lookup is then skipped and owner.articleId is set to null.
     */
    public volatile Integer articleId;
    public volatile String articlesViewParams = null;
    public volatile String articleStagesViewParams = null;
    public volatile boolean hasChildren;
    public volatile boolean hasQualityControls;

    public ArticleDetailsTask(DettagliLavoroActivity.WorkDetailsData owner) {
        this.owner = owner;
    }

    @Override
    public final Void doInBackground(Void... params) {

        ContentResolver cr = MyApplication.appContext.getContentResolver();

        // The stage id is concatenated into the selection, and only the first matching row is
        // read.
        String qry = "_id = " + owner.articleStageId;
        String[] prj = { "ArticleStageTypologyId", "ArticleId" };
        Cursor c = null;
        try {
            c = cr.query(IridayProvider.UriTarget.ARTICLE_STAGES.getUri(), prj, qry, null, null);
            if (c != null && c.moveToNext()) {
                int typologyId = c.getInt(c.getColumnIndex("ArticleStageTypologyId"));
                boolean isGroup = typologyId == ArticleStageType.GROUP.id;
                if (!c.isNull(c.getColumnIndex("ArticleId"))) {
                    articleId = c.getInt(c.getColumnIndex("ArticleId"));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Records whether the database gave a non-empty value, so the preference fallback below
        // fills only the keys the database left unset.
        boolean articleSettingsFound = false, articleStageSettingsFound = false;
        String[] prjSettings = { "SettingKey", "Value" };
        qry = "UserId = " + owner.userId
                + " AND SettingKey IN " +
                DbUtils.formatStringArray(
                        new String[] { "viewparams_articles", "viewparams_articlestages" });

        try {
            c = cr.query(IridayProvider.UriTarget.USER_SETTINGS.getUri(), prjSettings, qry, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String key = c.getString(c.getColumnIndex("SettingKey"));
                    String val = c.getString(c.getColumnIndex("Value"));
                    // Setting keys other than the two cases fall through without effect; an empty
                    // value leaves its flag false, so that key still falls back to preferences.
                    switch (key) {
                        case "viewparams_articles":
                            if (!TextUtils.isEmpty(val)) {
                                articlesViewParams = val;
                                articleSettingsFound = true;
                            }
                            break;
                        case "viewparams_articlestages":
                            if (!TextUtils.isEmpty(val)) {
                                articleStagesViewParams = val;
                                articleStageSettingsFound = true;
                            }
                            break;
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Check SharedPreferences
        SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("settingPrefs", Activity.MODE_PRIVATE);
        // Example: a viewparams_articles row with an empty value leaves articleSettingsFound
        // false, so viewParamsArticles from preferences is used, and it is null if that preference
        // is absent.
        if (!articleSettingsFound) {
            articlesViewParams = prefs.getString("viewParamsArticles", null);
        }
        if (!articleStageSettingsFound) {
            articleStagesViewParams = prefs.getString("viewParamsArticleStages", null);
        }

        if (articleId != null && articleId != null) {
            qry = "ParentArticleId = " + articleId;
            hasChildren = DbUtils.queryBooleanFlag(cr, IridayProvider.UriTarget.CHILD_ARTICLE_EXISTS.getUri(), qry);
        }

        // Counts a quality control only when its stage mapping is enabled and neither the control
        // nor its group is deleted.
        qry = "tQualityControlsForArticleStages.ArticleStageId = " + owner.articleStageId
                + " AND tQualityControlsForArticleStages.Enabled = 1"
                + " AND tQualityControlGroups.Deleted = 0"
                + " AND tQualityControls.Deleted = 0";
        hasQualityControls = DbUtils.queryBooleanFlag(cr, IridayProvider.UriTarget.QUALITY_CONTROLS_EXISTS.getUri(), qry);
        if (!hasQualityControls) {
            // When none qualifies, a second query against a different target filters by stage id
            // alone, so the controls tab can still appear.
            qry = "tQualityControlsForArticleStages.ArticleStageId = " + owner.articleStageId;
            hasQualityControls = DbUtils.queryBooleanFlag(cr, IridayProvider.UriTarget.QUALITY_CONTROL_VALUES_EXISTS.getUri(), qry);
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        owner.articleId = articleId;
        // A reference is built even when the parameters are null.
        owner.articlesViewSettings = new EntityReference(EntityType.ARTICLES, articlesViewParams);
        owner.articleStagesViewSettings = new EntityReference(EntityType.ARTICLE_STAGES, articleStagesViewParams);
        owner.hasQualityControls = hasQualityControls;
        ArrayList<DettagliLavoroActivity.Tab> tabs = owner.tabs;
        // Order is DATI, then COMPONENTI only with children, then STORIA, then CONTROLLI only with
        // quality controls. For example, no children but with controls gives DATI, STORIA,
        // CONTROLLI.
        tabs.clear();
        tabs.add(DettagliLavoroActivity.Tab.DATI);
        if (hasChildren) {
            tabs.add(DettagliLavoroActivity.Tab.COMPONENTI);
        }
        tabs.add(DettagliLavoroActivity.Tab.STORIA);
        if (owner.hasQualityControls) {
            tabs.add(DettagliLavoroActivity.Tab.CONTROLLI);
        }
        // Each listed tab is reset to needing an update and to not updating, updated or shown; map
        // entries for tabs no longer listed are left as they were.
        for (int i = 0; i < tabs.size(); i++) {
            owner.tabNeedsUpdate.put(tabs.get(i), Boolean.TRUE);
            owner.tabUpdating.put(tabs.get(i), Boolean.FALSE);
            owner.tabUpdated.put(tabs.get(i), Boolean.FALSE);
            owner.tabShown.put(tabs.get(i), Boolean.FALSE);
        }
        // Set before the callback, so the flag records completion even when no activity is
        // attached.
        owner.dataLoaded = true;
        if (owner.getActivity() != null) {
            ((DettagliLavoroActivity) owner.getActivity()).onDetailsLoaded();
        }
    }
}
