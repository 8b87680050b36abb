/*
 * Loads, on a background thread, what is needed to start an article stage and turns it into an
 * ordered queue of start steps. doInBackground fills the shared ActivityStateHolder: whether a
 * start signature is needed, the guideline and quality-control modes and data, whether article
 * stock can be used, and which equipments need lot selection, show fully tracked lots, or have no
 * use tracking. It checks for cancellation between phases, and several values are computed only
 * while still null. onPostExecute runs only while the fragment's load state is ONGOING. It appends
 * steps to state.steps in a fixed order, installs a SequenceRunner over that queue, marks loading
 * EXECUTED and asks the activity to apply the data.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ActivityStateHolder;
import unnamed.ArticleInfo;
import unnamed.ArticleStageEquipment;
import unnamed.CompanyEnum;
import unnamed.GroupKey;
import unnamed.GuidelineStartMode;
import unnamed.LoadState;
import unnamed.QualityStartMode;
import unnamed.StartStepKind;
import unnamed.StringUtils;

public final class StartDataLoadTask extends
    AsyncTask<java.lang.Object, java.lang.Object, java.lang.Object> {
  public final LavoriActivity.LavoriState fragment;
  public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
  /**
   * Read by doInBackground on the background thread and by onPostExecute on the main thread.
   */
  public volatile ArticleInfo state;
  
  public StartDataLoadTask(final LavoriActivity.LavoriState fragment, final ArticleInfo state) {
    super();
    this.fragment = fragment;
    this.state = state;
  }
  
  @Override public Object doInBackground(Object... params) {
    ArticleStage s;
    final ActivityStateHolder lData = (ActivityStateHolder)this.state.stateHolder;
    // Computed only once. It is true only for a dirty stage of type 0 that has no start-signature
    // document yet, and false for any other stage; a non-null value from an earlier run is kept.
    if (lData.signature == null) {
      s = lData.stage;
      if (s.isDirty && (s.stageType == 0)) {
        lData.signature =
          !DocumentQueries.hasDocuments(resolver,
              lData.stage.sequence,
              DocumentTypology.SIGNATURE_FOR_START);
      } else {
        lData.signature = false;
      }
    }//if
    if (!isCancelled()) {
      //Guide lines.
      GuidelineStartMode lGuideLinesItem;
      final GuidelineStartMode startMode = lData.stageGuidelinesMode;
      // A mode already in the holder wins. Otherwise the stored preference index picks the
      // constant, and a missing preference reads as 0. An index of -1 or one past the last
      // constant falls back to DISABLED. The result is stored so later runs skip the preference.
      if (startMode == null) {
        final int id = MyApplication.appContext
            .getSharedPreferences("settingPrefs", 0).getInt("mesGuidelinesOnActivityStart", 0);
        if (id >= 0 && id < GuidelineStartMode.values().length) {
          lGuideLinesItem = (GuidelineStartMode.values())[id];
          lData.stageGuidelinesMode = lGuideLinesItem;
        } else {
           lGuideLinesItem = GuidelineStartMode.DISABLED;
           lData.stageGuidelinesMode = lGuideLinesItem;
        }//if
      } else {
        lGuideLinesItem = startMode;
      }//if
      // Enabled when the mode is not DISABLED and either the stage type is 0 or the mode is
      // ON_EVERY_START.
      lData.guidelinesEnabled = (
          (lGuideLinesItem != GuidelineStartMode.DISABLED) &&
          ((lData.stage.stageType == 0) || (lGuideLinesItem == GuidelineStartMode.ON_EVERY_START)));
      // Article guidelines are loaded only for a non-group key and are queried by the stage's
      // article id, while the stage guidelines below are queried by the stage sequence as row id.
      if (lData.guidelinesEnabled && !lData.groupKey.isGroup()) {
        lData.guidelines = StringUtils.parseList(DbUtils.queryString(resolver, IridayProvider.UriTarget.ARTICLES.getUri(), "Guidelines", "_id = " + lData.stage.stageInfo.articleId));
      }//if
      if (!isCancelled()) {
        if (lData.guidelinesEnabled)
          lData.stageGuidelines = StringUtils.parseList(DbUtils.queryString(resolver, IridayProvider.UriTarget.ARTICLE_STAGES.getUri(), "Guidelines", "_id = " + lData.stage.sequence));
        if (!isCancelled()) {
          //Quality controls.
          QualityStartMode lQualityControlsItem;
          final QualityStartMode qualityStartMode = lData.qualityControlMode;
          // Resolved the same way as the guideline mode, from the quality-controls preference and
          // QualityStartMode.
          if (qualityStartMode == null) {
            final int id = MyApplication.appContext
                .getSharedPreferences("settingPrefs", 0).getInt("mesQualityControlsOnActivityStart", 0);
            if (id >= 0 && id < QualityStartMode.values().length) {
              lQualityControlsItem = (QualityStartMode.values())[id];
              lData.qualityControlMode = lQualityControlsItem;
            } else {
               lQualityControlsItem = QualityStartMode.DISABLED;
               lData.qualityControlMode = lQualityControlsItem;
            }//if
          } else {
            lQualityControlsItem = qualityStartMode;
          }//if
          lData.qualityEnabled = (
              (lQualityControlsItem != QualityStartMode.DISABLED) &&
              ((lData.stage.stageType == 0) || (lQualityControlsItem == QualityStartMode.ON_EVERY_START)));
          if (lData.qualityEnabled) {
            // Queried only while null, so a value from an earlier run is reused.
            if (lData.qualityData == null)
              lData.qualityData = LavoriUtils.hasQualityControls(resolver, lData.activityId, lData.stage.sequence);
          }//if
          //Stock.
          if (!lData.stage.isGroup() && lData.useStock == null) {
            GroupKey key = lData.groupKey;
            ArticleStage stageInfo = lData.stage;
            // Stock is considered only for one CompanyEnum value, a non-group key, a stock-tracked
            // stage with an article stock id, stage type 0 and an article state id of 0. useStock
            // becomes true only when both the remaining quantity and the available stock are
            // positive; otherwise it stays null. For example, total 10 with 4 produced leaves 6
            // and stock is checked, while 10 produced leaves 0 and it is not.
            if (CompanyEnum.MONTANELLI3.isThisCompany() &&
                !key.isGroup() &&
                stageInfo.stageInfo.trackStock && (stageInfo.stageInfo.articleStockId != null) &&
                 (stageInfo.stageType == 0) &&
                (DbUtils.queryInteger(resolver, IridayProvider.UriTarget.ARTICLE_STATES.getUri(), "StateId", "ArticleId = " + lData.stage.stageInfo.articleId).intValue() == 0)) {
              BigDecimal producedQuantity =
                LavoriUtils.getArticleProducedQuantity(resolver, lData.stage.stageInfo.articleId);
              BigDecimal remainingQuantity =
                lData.stage.stageInfo.totalQuantity.subtract(producedQuantity);
              if (remainingQuantity.compareTo(BigDecimal.ZERO) > 0) {
                final int articleStockId = lData.stage.stageInfo.articleStockId;
                BigDecimal availableQuantity;
                try {
                  availableQuantity =
                    DbUtils.toDecimal(
                      DbUtils.queryLong(resolver, IridayProvider.UriTarget.VARTICLE_STOCKS.getUri(),
                        "Quantity",
                        "ArticleId = " + articleStockId,
                        false)
                    );
                } catch (Exception e) {
                  // A failing stock query is logged and counted as zero stock, so it never sets
                  // useStock.
                  ErrorLogger.saveException(e, true);
                  availableQuantity = BigDecimal.ZERO;
                }//try
                if (availableQuantity.compareTo(BigDecimal.ZERO) > 0) {
                  lData.useStock = true;
                }//if
              }//if
            }//if
          }//if
          // The query returns one row per equipment and available lot. It covers serial-number,
          // use-tracked, non-production equipments of this stage with positive quantity. Each is
          // left-joined to its non-obsolete lots with positive store stock, so an equipment
          // without such a lot still appears once with a null lot id.
          if (!isCancelled()) {
            //Equipments with use tracking.
            final String sql =
              "SELECT _eq.EquipmentId, _ar.IsPpe, _eq.Quantity, _lo._id AS _lotId"
              + " FROM tArticleStagesForEquipments _eq "
              + " JOIN tArticles _ar ON  _eq.EquipmentId = _ar._id"
              + " LEFT JOIN tLots _lo ON _lo.ArticleId = _ar._id AND _lo.IsObsolete = 0"
              + " AND _lo._id IN (SELECT LotId FROM vStoreStocks WHERE Quantity > 0 AND LotId IS NOT NULL)"
              + " WHERE _ar.IsProduction = 0 AND _ar.IsEquipment = 1 AND _ar.Traceability = " +
              Traceability.SERIAL_NUMBER.id +
              " AND _ar.TrackUse = 1 AND _eq.ArticleStageId = " + lData.stage.sequence +
              " AND _eq.Quantity > 0 ORDER BY _ar.IsPpe";
            final Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
            final ArrayList<ArticleStageEquipment> data =
              new ArrayList<ArticleStageEquipment>();
            Cursor c = null;
            try {
              c = resolver.query(uri, null, sql, null, null);
              if (c != null) {
                final SparseArray<ArticleStageEquipment> i =
                  new SparseArray<ArticleStageEquipment>();
                // Rows are folded per equipment id: the first row creates the entry and reads its
                // quantity, and every row carrying a lot adds to lotCount and lotIds.
                while (c.moveToNext()) {
                  final int equipmentId =
                    c.getInt(c.getColumnIndex("EquipmentId"));
                  ArticleStageEquipment equipment = i.get(equipmentId);
                  if (equipment == null) {
                    equipment = new ArticleStageEquipment();
                    equipment.lotIds = new HashSet<Integer>();
                    i.put(equipmentId, equipment);
                    data.add(equipment);
                    equipment.equipmentId = equipmentId;
                    equipment.quantity =
                      c.getInt(c.getColumnIndex("Quantity"));
                  }//if
                  //Count the available lots.
                  if (!c.isNull(c.getColumnIndex("_lotId"))) {
                    equipment.lotCount++;
                    equipment.lotIds
                      .add(c.getInt(c.getColumnIndex("_lotId")));
                  }//if
                }//while
              }//if
            } finally {
              if (c != null) c.close();
            }//try
            
            //Build object.
            for (ArticleStageEquipment equipment : data) {
              // Fully tracked means the available lots exactly match the quantity, e.g. quantity 2
              // with lots 11 and 12; those lot ids go into both fullyTrackedIds and showIds.
              // lotCount counts rows while the set drops duplicates, so both must equal the
              // quantity. Any mismatch, such as quantity 2 with one lot, puts the equipment id
              // into selectionIds instead.
              if ((equipment.quantity == equipment.lotCount) &&
                  (equipment.lotIds.size() == equipment.quantity)) {
                lData.fullyTrackedIds.addAll(equipment.lotIds);
                lData.showIds.addAll(equipment.lotIds);
              } else {
                lData.selectionIds.add(equipment.equipmentId);
              }//if
            }//for
            
            //Equipments without use tracking.
            final String withoutTrackingSql =
              "SELECT 1  FROM tArticleStagesForEquipments _eq "
              + " JOIN tArticles _ar ON  _eq.EquipmentId = _ar._id"
              + " WHERE _ar.IsProduction = 0 AND _ar.IsEquipment = 1 AND _ar.TrackUse = 0"
              + " AND _eq.ArticleStageId = " + lData.stage.sequence +
              " AND _eq.Quantity > 0 LIMIT 1";
            // True when the stage has at least one positive-quantity equipment without use
            // tracking; LIMIT 1 stops at the first match.
            lData.withoutTracking = DbUtils.rawQueryExists(resolver, withoutTrackingSql);
          }//if
        }//if
      }//if
    }//if
    return null;
  }//doInBackground
  
  @Override public void onPostExecute(Object list) {
    final LavoriActivity.LavoriState lFragment = this.fragment;
    // A result that arrives when loading is no longer ONGOING is ignored, leaving the queue and
    // runner as they were.
    if (lFragment.loadState != LoadState.ONGOING)
      return;
    
    //Set up sequence runner.
    final ArticleInfo state = this.state;
    final ArrayDeque<StartStepKind> operationQueue = (ArrayDeque<StartStepKind>)state.steps;
    //Execute signatures step if needed.
    final Boolean addSignaturesStep = true;
    final ActivityStateHolder lData = (ActivityStateHolder)state.stateHolder;
    if (addSignaturesStep.equals(lData.signature))
      operationQueue.add(StartStepKind.SIGNATURE);
    // Steps are appended in this fixed order, with START after every optional step and GO_HOME,
    // when requested, last.
    if (lData.machineSelectionNeeded && lData.machineSelection == null) {
      operationQueue.add(StartStepKind.MACHINE_SELECTION_FOR_START);
    }//if
    //Execute custom id step if needed.
    if (lData.customIdRequired && !lData.stage.isVisible)
      operationQueue.add(StartStepKind.CUSTOM_ID);
    //Execute equipment edit steps if needed.
    if (lData.selectionIds.size() > 0)
      operationQueue.add(StartStepKind.EQUIPMENTS_WITH_USE_TRACKING_SELECTION);
    if (lData.showIds.size() > 0)
      operationQueue.add(StartStepKind.EQUIPMENTS_WITH_USE_TRACKING_SHOW);
    if (lData.withoutTracking)
      operationQueue.add(StartStepKind.EQUIPMENTS_WITHOUT_USE_TRACKING);
    //Execute guide lines step if needed.
    if (lData.guidelinesEnabled) {
      // The guidelines step needs the enabled flag and at least one non-null guidelines list.
      if (lData.guidelines != null || lData.stageGuidelines != null)
        operationQueue.add(StartStepKind.GUIDE_LINES);
    }//if
    //Execute quality controls step if needed.
    if (lData.qualityEnabled) {
      if (addSignaturesStep.equals(lData.qualityData))
        operationQueue.add(StartStepKind.QUALITY_CONTROLS);
    }//if
    //Execute alternative stock step if needed.
    if (addSignaturesStep.equals(lData.useStock))
      operationQueue.add(StartStepKind.USE_ARTICLE_STOCK);
    //Execute start step.
    operationQueue.add(StartStepKind.START);
    if (lData.goHome)
      operationQueue.add(StartStepKind.GO_HOME);
    // The runner receives the holder and the same deque that the steps were appended to.
    final SequenceRunner sr = new SequenceRunner();
    sr.articleStageOperation = lData;
    sr.operationQueue = operationQueue;
    lFragment.sequenceRunner = sr;
    
    //Set initialized flag.
    lFragment.loadState = LoadState.EXECUTED;
    final LavoriActivity activity =
      (LavoriActivity)lFragment.getActivity();
    // The activity is notified only while the fragment is attached, since getActivity returns null
    // otherwise.
    if (activity != null)
      activity.applyLoadedData();
  }//onPostExecute
  
}//class StartDataLoadTask
