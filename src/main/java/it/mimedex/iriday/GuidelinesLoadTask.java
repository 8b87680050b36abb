/*
 * Works out in the background which steps must come before starting a work stage, then queues
 * those steps on the main thread. doInBackground fills the WorkLoadState held in loadState.state:
 * it computes the signature, guidelines, quality-control and stock flags, keeping any value
 * already set, and reads equipment rows to split lots into automatically selected ones and
 * equipment that needs a choice. It checks isCancelled between stages and stops early when
 * cancelled. onPostExecute runs only while owner.taskState is ONGOING; it turns those flags into
 * an ordered queue of OperationSteps ending with START, hands the queue to an
 * OperationSequenceRunner, marks the task EXECUTED and notifies the activity if one is attached.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;

import unnamed.ArticleStageItem;
import unnamed.CompanyEnum;
import unnamed.IndexSet;
import unnamed.ObserverSet;
import unnamed.OperationStep;
import unnamed.StageDetail;
import unnamed.StringUtils;
import unnamed.TaskState;
import unnamed.WorkLoadState;

public final class GuidelinesLoadTask
                        extends AsyncTask<Void, Void, Void>
  {
    public final LavoriActivity.LavoriState owner;

    public final ContentResolver contentResolver;

    /**
     * Volatile because it is read on the background thread in doInBackground and on the main
     * thread in onPostExecute; its state field holds the WorkLoadState and its steps field holds
     * the step queue.
     */
    public volatile ObserverSet loadState;


    public GuidelinesLoadTask(LavoriActivity.LavoriState owner, ObserverSet loadState)
      {
        super();
        // Every query in doInBackground goes through this resolver taken from the application
        // context.
        this.contentResolver = MyApplication.appContext.getContentResolver();
        this.owner = owner;
        this.loadState = loadState;
      }


    @Override
    public Void doInBackground(Void... arg0)
      {
        @Opt StringBuilder qb;
        // The Boolean and enum fields below are computed only while they are null, so a value
        // already stored by an earlier run is kept.
        @Opt WorkLoadState loadState = (WorkLoadState) this.loadState.state;
        Cursor c = null;

        // Firma richiesta solo all'avvio di una fase raggruppata senza documenti di firma
        if(loadState.signatureRequired == null)
          {
            // A signature is required only for a grouped stage at phase 0 that has no
            // SIGNATURE_FOR_START documents for its sequence; because of short-circuit evaluation,
            // a non-grouped stage or a later phase gives false without the document lookup.
            loadState.signatureRequired = loadState.stage.grouped && loadState.stage.phase == 0 &&
                !DocumentUtils.hasArticleStageDocuments(this.contentResolver, loadState.stage.sequence, SignatureType.SIGNATURE_FOR_START);
          }

        if(!isCancelled())
          {
            if(loadState.guidelinesMode == null)
              {
                // The stored preference is an index into StartupPromptMode; a negative index or
                // one past the last value falls back to DISABLED instead of throwing.
                @Opt int guidelinesMode = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE)
                    .getInt("mesGuidelinesOnActivityStart", 0);
                loadState.guidelinesMode =
                    (guidelinesMode >= 0 && guidelinesMode < Settings.StartupPromptMode.values().length) ?
                        Settings.StartupPromptMode.values()[guidelinesMode] :
                        Settings.StartupPromptMode.DISABLED;
              }
            // Guidelines are shown when the mode is not DISABLED and either this is phase 0 or the
            // mode is ON_EVERY_START, so any other enabled mode shows them only at phase 0.
            loadState.showGuidelines = loadState.guidelinesMode != Settings.StartupPromptMode.DISABLED &&
                (loadState.stage.phase == 0 || loadState.guidelinesMode == Settings.StartupPromptMode.ON_EVERY_START);
            // Article guidelines are not queried for placeholder articles; the GUIDE_LINES step
            // later needs either this text or the stage text to be non-null.
            if(loadState.showGuidelines && !loadState.article.isPlaceholder())
                loadState.guidelinesArticle = StringUtils.trimOrNull(
                    DbUtils.queryString(this.contentResolver, IridayProvider.UriTarget.ARTICLES.getUri(),
                        "Guidelines", "_id = " + loadState.stage.stageDetail.articleId));

            if(!isCancelled())
              {
                if(loadState.showGuidelines)
                    loadState.guidelinesStages = StringUtils.trimOrNull(
                        DbUtils.queryString(this.contentResolver, IridayProvider.UriTarget.ARTICLE_STAGES.getUri(),
                            "Guidelines", "_id = " + loadState.stage.sequence));

                if(!isCancelled())
                  {
                    // Controlli qualità
                    if(loadState.qualityControlsMode == null)
                      {
                        @Opt int qualityControlsMode = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE)
                            .getInt("mesQualityControlsOnActivityStart", 0);
                        // Uses the same index-with-fallback rule as the guidelines mode, this time
                        // against StartupSyncMode.
                        loadState.qualityControlsMode =
                            (qualityControlsMode >= 0 && qualityControlsMode < Settings.StartupSyncMode.values().length) ?
                                Settings.StartupSyncMode.values()[qualityControlsMode] :
                                Settings.StartupSyncMode.DISABLED;
                      }
                    loadState.showQualityControls = loadState.qualityControlsMode != Settings.StartupSyncMode.DISABLED &&
                        (loadState.stage.phase == 0 || loadState.qualityControlsMode == Settings.StartupSyncMode.ON_EVERY_START);
                    // The database check runs only when controls are shown and no answer is stored
                    // yet; the QUALITY_CONTROLS step later needs both showQualityControls and a
                    // TRUE result.
                    if(loadState.showQualityControls && loadState.qualityControls == null)
                        loadState.qualityControls = LavoriUtils.hasQualityControls(this.contentResolver, loadState.articleId, loadState.stage.sequence);

                    // Stock use is proposed only for a non-group stage when every condition holds:
                    // the company check passes, the article is not a placeholder, the stage detail
                    // is enabled with a stock article, the phase is 0, the article state is 0,
                    // quantity remains to be produced and the stock article has positive stock. If
                    // any condition fails, usesStock stays null and is evaluated again on a later
                    // run.
                    if(!loadState.stage.isGroup() && loadState.usesStock == null)
                      {
                        @Opt ArticleStageItem article = loadState.article;
                        @Opt ArticleStage stage = loadState.stage;
                        if(CompanyEnum.MONTANELLI3.isThisCompany() && !article.isPlaceholder())
                          {
                            @Opt StageDetail detail = stage.stageDetail;
                            if(detail.enabled && detail.stockArticle != null && stage.phase == 0)
                              {
                                int articleState = (int)DbUtils.queryInteger(this.contentResolver, IridayProvider.UriTarget.ARTICLE_STATES.getUri(),
                                    "StateId", "ArticleId = " + loadState.stage.stageDetail.articleId);
                                if(articleState == 0)
                                  {
                                    // The remaining quantity is totalQuantity minus the produced
                                    // quantity: a total of 100 with 40 produced leaves 60, which
                                    // passes, while 100 produced leaves 0 and stops here.
                                    BigDecimal producedQuantity = LavoriUtils.getProducedQuantity(this.contentResolver, loadState.stage.stageDetail.articleId);
                                    // Resta ancora quantità da produrre?
                                    if(loadState.stage.stageDetail.totalQuantity.subtract(producedQuantity).compareTo(BigDecimal.ZERO) > 0)
                                      {
                                        // Quantità disponibile nel magazzino del materiale
                                        BigDecimal availableQuantity;
                                        // A failing stock query is logged and counted as zero
                                        // stock, so it only suppresses the stock proposal instead
                                        // of ending the task.
                                        try
                                          {
                                            availableQuantity = DbUtils.toDecimal(DbUtils.queryLong(this.contentResolver, IridayProvider.UriTarget.VARTICLE_STOCKS.getUri(),
                                                "Quantity", "ArticleId = " + loadState.stage.stageDetail.stockArticle, false));
                                          }
                                        catch(Exception e)
                                          {
                                            ErrorLogger.saveException(e, true);
                                            availableQuantity = BigDecimal.ZERO;
                                          }
                                        // Se c'è giacenza ci proponiamo di usare quel magazzino.
                                        if(availableQuantity.compareTo(BigDecimal.ZERO) > 0)
                                            loadState.usesStock = Boolean.TRUE;
                                      }
                                  }
                              }
                          }
                      }

                    // A cancelled task returns here without running either equipment query.
                    if(isCancelled())
                        return null;

                    // Attrezzature con tracciamento dell'utilizzo (numero di serie)
                    qb = new StringBuilder("SELECT _eq.EquipmentId, _ar.IsPpe, _eq.Quantity, _lo._id AS _lotId ")
                        .append("FROM tArticleStagesForEquipments _eq ")
                        // L'articolo deve essere di dotazione
                        .append(" JOIN tArticles _ar ON  _eq.EquipmentId = _ar._id")
                        .append(" LEFT JOIN ( SELECT _l._id, _l.ArticleId FROM tLots _l ")
                        .append(" WHERE _l.IsObsolete = 0 ")
                        .append(" AND EXISTS (SELECT * FROM vStoreStocks _st WHERE _st.ArticleId = _l.ArticleId AND _st.LotId = _l._id AND _st.Quantity > 0) ) _lo ON _ar._id = _lo.ArticleId")
                        .append(" WHERE _ar.IsProduction = 0")
                        .append(" AND _ar.IsEquipment = 1")
                        .append(" AND _ar.Traceability = ").append(TrackingMode.SERIAL_NUMBER.id)
                        .append(" AND _ar.TrackUse = 1")
                        .append(" AND _eq.ArticleStageId = ").append(loadState.stage.sequence)
                        .append(" AND _eq.Quantity > 0")
                        .append(" ORDER BY _ar.IsPpe");
                    // The query yields one row for each tracked equipment and available lot; the
                    // LEFT JOIN keeps equipment with no non-obsolete lot in stock as a single row
                    // whose _lotId is null.
                    c = null;
                    ArrayList<IndexSet> equipments = new ArrayList<>();
                    try
                      {
                        c = this.contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, qb.toString(), null, null);
                        if(c != null)
                          {
                            // Rows are grouped by EquipmentId: the list keeps first-seen order,
                            // which follows the IsPpe ordering of the query, and the SparseArray
                            // finds the existing group for later rows of the same equipment.
                            SparseArray<IndexSet> equipmentsMap = new SparseArray<IndexSet>();
                            @Opt IndexSet current;
                            while(c.moveToNext())
                              {
                                int equipment = c.getInt(c.getColumnIndex("EquipmentId"));
                                current = equipmentsMap.get(equipment);
                                if(current == null)
                                  {
                                    current = new IndexSet();
                                    equipmentsMap.put(equipment, current);
                                    equipments.add(current);
                                    // In each IndexSet, minIndex holds the equipment id and
                                    // maxIndex the quantity the stage needs, while size and values
                                    // count the available lots.
                                    current.minIndex = equipment;
                                    current.maxIndex = c.getInt(c.getColumnIndex("Quantity"));
                                  }
                                // A null lot id adds nothing, so equipment without stocked lots
                                // ends with size 0.
                                if(!c.isNull(c.getColumnIndex("_lotId")))
                                  {
                                    ++current.size;
                                    current.values.add(c.getInt(c.getColumnIndex("_lotId")));
                                  }
                              }
                          }
                      }
                    finally
                      {
                        // Closing in finally releases the cursor even when a column read throws.
                        if(c != null)
                            c.close();
                      }

                    for(@Opt IndexSet equipment : equipments)
                      {
                        // Lots are chosen automatically only when the available lots exactly match
                        // the required quantity. Quantity 2 with two lots selects and shows both,
                        // whereas three lots, or no lots with quantity 1, puts the equipment id
                        // into equipmentSelection for the user.
                        if(equipment.maxIndex == equipment.size && equipment.values.size() == equipment.maxIndex)
                          {
                            loadState.selectedLots.addAll(equipment.values);
                            loadState.shownLots.addAll(equipment.values);
                          }
                        else
                            loadState.equipmentSelection.add(equipment.minIndex);
                      }
                    // Attrezzature senza tracciamento dell'utilizzo
                    qb = new StringBuilder("SELECT 1 ")
                        .append(" FROM tArticleStagesForEquipments _eq ")
                        // L'articolo deve essere di dotazione
                        .append(" JOIN tArticles _ar ON  _eq.EquipmentId = _ar._id")
                        .append(" WHERE _ar.IsProduction = 0")
                        .append(" AND _ar.IsEquipment = 1")
                        .append(" AND _ar.TrackUse = 0")
                        .append(" AND _eq.ArticleStageId = ").append(loadState.stage.sequence)
                        .append(" AND _eq.Quantity > 0")
                        .append(" LIMIT 1");
                    // Only existence matters for untracked equipment, so the query stops at the
                    // first row.
                    loadState.equipmentsWithoutTracking = DbUtils.rawQueryExists(this.contentResolver, qb.toString());
                  }
              }
          }

        return null;
      }


    @Override
    public void onPostExecute(Void result)
      {
        LavoriActivity activity;

        // Results are turned into steps only while the owner still marks the task as ONGOING.
        if(this.owner.taskState == TaskState.ONGOING)
          {
            // Steps are appended in a fixed order: signature, machine selection, custom id,
            // equipment selection, equipment display, untracked equipment, guidelines, quality
            // controls and stock. START is always queued after them, followed by GO_HOME when it
            // is requested.
            ArrayDeque<OperationStep> steps = (ArrayDeque<OperationStep>)this.loadState.steps;

            @Opt WorkLoadState loadState = (WorkLoadState) this.loadState.state;

            // Firma
            if(Boolean.TRUE.equals(loadState.signatureRequired))
                steps.add(OperationStep.SIGNATURE);

            // Selezione macchina
            if(loadState.machineSelectionRequired && loadState.machine == null)
                steps.add(OperationStep.MACHINE_SELECTION_FOR_START);

            // ID personalizzata, non per le fasi nascoste.
            if(loadState.customIdRequired && !loadState.stage.hidden)
                steps.add(OperationStep.CUSTOM_ID);

            // Attrezzature richiesta selezione.
            if(loadState.equipmentSelection.size() > 0)
                steps.add(OperationStep.EQUIPMENTS_WITH_USE_TRACKING_SELECTION);

            // Attrezzature richiesta visualizzazione.
            if(loadState.shownLots.size() > 0)
                steps.add(OperationStep.EQUIPMENTS_WITH_USE_TRACKING_SHOW);

            // Attrezzature: solo presa visione, senza controllare il loro utilizzo.
            if(loadState.equipmentsWithoutTracking)
                steps.add(OperationStep.EQUIPMENTS_WITHOUT_USE_TRACKING);

            // Direttive di produzione.
            if(loadState.showGuidelines && (loadState.guidelinesArticle != null || loadState.guidelinesStages != null))
                steps.add(OperationStep.GUIDE_LINES);

            // Controlli Qualità.
            if( loadState.showQualityControls && Boolean.TRUE.equals(loadState.qualityControls))
                steps.add(OperationStep.QUALITY_CONTROLS);

            // Usa i materiali dal magazzino.
            if(Boolean.TRUE.equals(loadState.usesStock))
                steps.add(OperationStep.USE_ARTICLE_STOCK);

            // Start normale
            steps.add(OperationStep.START);

            if(loadState.goHome)
                steps.add(OperationStep.GO_HOME);

            // The runner gets the same WorkLoadState and queue, and it stays in owner.operations
            // even when getActivity returns null and no activity is notified.
            this.owner.operations = new OperationSequenceRunner(loadState, steps);
            this.owner.taskState = TaskState.EXECUTED;

            activity = (LavoriActivity) this.owner.getActivity();
            if(activity != null)
                activity.onOperationsReady();
          }
      }
  }
