/*
 * Runs, off the UI thread, the checks needed before a job stage is completed, and fills the
 * still-undecided fields of the request's StageSnapshot in place. For a COMPLETE action in
 * real-time mode it decides, in order, whether a signature is needed, whether quality controls are
 * present, which failed quality groups apply and what datamatrix check applies. It also decides,
 * in any mode, whether the completion is printable. Every step except the quality-group one skips
 * a field that is already set (non-null or not UNDEFINED), so a repeated run only computes what is
 * missing. onPostExecute then, on the UI thread, copies the request result into the shared
 * LavoriState, marks it EXECUTED and refreshes the activity's list.
 */
package it.mimedex.iriday;

import static it.mimedex.iriday.MyApplication.appContext;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import unnamed.ArticleRecord;
import unnamed.CompanyEnum;
import unnamed.ConstraintLayoutHelper;
import unnamed.DatamatrixStatus;
import unnamed.ItemList;
import unnamed.MesMode;
import unnamed.NamePair;
import unnamed.StageCompletionType;
import unnamed.StageSnapshot;
import unnamed.TaskState;

public final class ArticleStageStateTask extends AsyncTask<Void, Void, Void>
{
  // DATI

  public final ContentResolver resolver = appContext.getContentResolver() ;
  /**
   * Shared screen state: its session settings drive the quality-control and printing decisions,
   * and its loadState and startTime are updated when the task ends.
   */
  public final LavoriActivity.LavoriState lavoriAdapter ;
  /**
   * Volatile because the reference is set on the constructing thread and read by doInBackground on
   * a worker thread, so the worker sees the latest value.
   */
  public volatile ConstraintLayoutHelper request ;




  // COSTRUTTORE

  public ArticleStageStateTask(LavoriActivity.LavoriState lavoriAdapter, ConstraintLayoutHelper request)
  {
    super() ;
    this.lavoriAdapter = lavoriAdapter ;
    this.request = request ;
  }




  // BACKGROUND PROCESSING

  @Override
  public final Void doInBackground(Void... params)
  {
    // Results go straight into this snapshot rather than being returned; doInBackground always
    // returns null.
    StageSnapshot requestContents = request.primary ;

    // Le verifiche riguardano solo il completamento del lavoro.

    if (requestContents.action != MachineAction.COMPLETE) return null ;

    // 1 - Se il lavoro è da completare e siamo in modalità real time, verifica la firma solo per le fasi eliminate.

    if (requestContents.mode == MesMode.REAL_TIME)
    {
      // Null means not yet decided. A deleted stage needs a signature only if it has no
      // end-of-stage signature document yet, and a stage that is not deleted never does.
      if (requestContents.signatureRequired == null)
      {
        if (requestContents.stage.deleted) requestContents.signatureRequired = !DocumentUtils.hasArticleStageDocuments(resolver, requestContents.stage.sequence, SignatureType.SIGNATURE_FOR_END) ;
        else requestContents.signatureRequired = Boolean.FALSE ;
      }
    }

    // 2 - Se il lavoro sta per essere completato e è in modalità real time, verifica se ci sono controlli di qualità

    if (requestContents.mode == MesMode.REAL_TIME)
    {
      if (requestContents.qualityControlsPresent == null)
      {
        // The setting alone decides when it is DISABLED, and no query is run.
        Settings.StartupSyncMode qualityControlMode = lavoriAdapter.session.settings.qualityControlsOnActivityStart ;

        if (qualityControlMode == Settings.StartupSyncMode.DISABLED) requestContents.qualityControlsPresent = Boolean.FALSE ;
        else
        {
          if (LavoriUtils.hasQualityControls(resolver, lavoriAdapter.session.getUserId(), requestContents.stage.sequence))
          {
            // With an "always" mode, controls count as present as soon as the stage has any.
            // Otherwise they count only while no value is recorded for any of the stage's
            // controls, so controls already filled in are not offered again.
            if (qualityControlMode.always()) requestContents.qualityControlsPresent = Boolean.TRUE ;
            else requestContents.qualityControlsPresent = !DbUtils.rawQueryExists(resolver, "SELECT 1 FROM tQualityControlValues _va JOIN tQualityControlsForArticleStages _qcas ON _va.QualityControlForArticleStageId = _qcas._id WHERE _qcas.ArticleStageId = " + requestContents.stage.sequence + " LIMIT 1") ;

            // Unboxing is sound because both branches above have just set the value; when controls
            // are absent, the mandatory flag keeps its previous value.
            if (requestContents.qualityControlsPresent) requestContents.qualityControlsMandatory = !qualityControlMode.isMandatory() ;
          }
          else requestContents.qualityControlsPresent = Boolean.FALSE ;
        }
      }
    }

    // 3 - In modalità real time, se non ci sono controlli di qualità, pre-calcola i gruppi qualità della fase.

    if (requestContents.mode == MesMode.REAL_TIME)
    {
      // qualityControlsPresent is non-null here because step 2 runs under the same mode and fills
      // it when null; the groups are fetched only when no controls will be shown.
      if (!requestContents.qualityControlsPresent) requestContents.qualityGroups = LavoriUtils.getFailedQualityGroups(resolver, requestContents.stage.sequence) ;
    }

    // 4 - Se si sta eseguendo un completamento in modalità real time, verifica la presenza di mappature BOM / codici,
    // e se sono necessari dei controlli datamatrix.

    if (requestContents.mode == MesMode.REAL_TIME && CompanyEnum.isBaselDatamatrixCheckEnabled()
        && requestContents.datamatrixStatus == DatamatrixStatus.UNDEFINED
        && !requestContents.stage.isGroup()) // non ha senso per le fasi in gruppo
    {
      ArticleRecord article = requestContents.stage.article ;
      // A missing or non-datamatrix article ends the check without any query.
      if (article == null || !article.isDatamatrixEnabled()) requestContents.datamatrixStatus = DatamatrixStatus.NOT_NEEDED ;
      else
      {
        // Verifica la presenza del controllo datamatrix sull'articolo completato

        String ddlText = "SELECT 1 FROM tCustomOperations WHERE TableName = 'tStages' AND ReferenceTableRowId = " + requestContents.stage.stageId +
            " AND CustomOperationTypologyId = " + DatamatrixCheckMode.BASEL_DATAMATRIX_CHECK_ON_ARTICLE_STAGE_COMPLETION.id + " LIMIT 1" ;

        // The check is active only when a tCustomOperations row ties this stage's id to the
        // completion-check typology.
        boolean activated = DbUtils.rawQueryExists(resolver, ddlText) ;

        if (!activated) requestContents.datamatrixStatus = DatamatrixStatus.NOT_NEEDED ;
        else
        {
          // Crea l'insieme delle combinazioni fra codice del padre articolo ed ogni codice BOM associato al padre di tipo 'Controllo datamatrix':

          requestContents.bomCodes = new ItemList(1) ;

          // Lists each article under this root with the value of any code of type 'Controllo
          // datamatrix' on its model article, matched case-insensitively.
          ddlText = "SELECT _ar.ArticleCode, _afct.Value FROM tArticles _ar JOIN tArticles _mo ON _ar.ModelArticleId = _mo._id JOIN tArticlesFortArticleCodeTypes _afct ON _mo._id = _afct.ArticleId JOIN tArticleCodeTypes _ct ON _afct.ArticleCodeTypeId = _ct._id WHERE _ar.RootArticleId = " + article.id + " AND _ct.Code = 'Controllo datamatrix' COLLATE NOCASE" ;

          Cursor cursor = null ;

          try
          {
            cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, ddlText, null, null) ;
            if (cursor != null)
            {
              while (cursor.moveToNext())
              {
                String ownerCode = cursor.getString(cursor.getColumnIndex("ArticleCode")) ;
                String bomCode = cursor.getString(cursor.getColumnIndex("Value")) ;
                // Trimmed so that surrounding spaces do not count toward the length test below.
                if (bomCode != null) bomCode = bomCode.trim() ;
                // Null codes are still added, so they count toward the size, and a lone null code
                // gives CODE_NOT_VALID.
                requestContents.bomCodes.items.add(new NamePair(ownerCode, bomCode)) ;
              }
            }
          }
          finally { if (cursor != null) cursor.close() ; }

          // No pair gives NOT_NEEDED, exactly one is judged by its code length, and two or more
          // give MULTIPLE_CODES_IN_BOM.
          if (requestContents.bomCodes.items.isEmpty()) requestContents.datamatrixStatus = DatamatrixStatus.NOT_NEEDED ;
          else if (requestContents.bomCodes.items.size() == 1)
          {
            String bomCode = requestContents.bomCodes.items.get(0).second ;
            // For example, an 8-character code gives CODE_NOT_VALID and a 9-character code gives
            // TO_BE_CHECKED.
            if (bomCode == null || bomCode.length() < 9) requestContents.datamatrixStatus = DatamatrixStatus.CODE_NOT_VALID ;
            else requestContents.datamatrixStatus = DatamatrixStatus.TO_BE_CHECKED ;
          }
          else requestContents.datamatrixStatus = DatamatrixStatus.MULTIPLE_CODES_IN_BOM ;
        }
      }
    }
    else if (requestContents.datamatrixStatus == DatamatrixStatus.UNDEFINED) requestContents.datamatrixStatus = DatamatrixStatus.NOT_NEEDED ;

    // 5 - Determina se l'azione sarà stampabile.

    if (requestContents.printable == null)
    {
      boolean printable = false ;
      // Printable stays false outside real-time mode or when the options are locked.
      if (requestContents.mode == MesMode.REAL_TIME && !requestContents.options.isLocked())
      {
        // A datamatrix-enabled article uses the machine completion setting, and any other article
        // uses the article-stage setting.
        boolean machineBased = requestContents.stage.article.isDatamatrixEnabled() ;
        StageCompletionType completionType = machineBased ? lavoriAdapter.session.settings.machineStageCompletion : lavoriAdapter.session.settings.articleStageCompletion ;

        // A completion type other than the two cases below leaves printable false.
        switch (completionType)
        {
          case ARTICLE_STAGE_COMPLETION :
            printable = lavoriAdapter.session.settings.printing.isPrintEnabled(requestContents.stage.started) ;;
            break ;

          case ARTICLE_COMPLETION : // almeno una fase del lavoro è ancora da completare...
            // Printable only when no other undone stage of the same article exists besides the one
            // being completed.
            String ddlText = "SELECT 1 FROM tArticleStages WHERE IsDone = 0 AND ArticleId = " + requestContents.stage.article.id + " AND _id <> " + requestContents.stage.sequence + " LIMIT 1" ;
            printable = !DbUtils.rawQueryExists(appContext.getContentResolver(), ddlText) ;
            break ;
        }
      }
      // Stored so that a later run of the task skips this step.
      requestContents.printable = printable ;
    }

    return null ;
  }



  // CONTINUAZIONE PROCESSING

  @Override
  public final void onPostExecute(Void aVoid)
  {
    // Only a load that is still ONGOING is finished; if the state has moved on, the result is
    // dropped and the list is not refreshed.
    if (lavoriAdapter.loadState == TaskState.ONGOING)
    {
      lavoriAdapter.startTime = request.getResult() ;
      lavoriAdapter.loadState = TaskState.EXECUTED ;
      LavoriActivity lavoriActivity = (LavoriActivity) lavoriAdapter.getActivity() ;
      // getActivity may be null when the state is detached from its activity, and the refresh is
      // then skipped.
      if (lavoriActivity != null) lavoriActivity.refreshList() ;
    }
  }
}
