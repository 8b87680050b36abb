/*
 * Works out off the main thread which extra steps completing an article stage needs, filling in
 * the StageCompletionState held by stageState. Only stages whose status is COMPLETE are examined,
 * and most attributes are computed only while still unset, so answers from an earlier run are
 * kept. In real-time reporting it decides on the acceptance signature, pending quality controls,
 * failed quality groups, the datamatrix check against the bill of materials and status-change
 * printing. If the controller's load is still ONGOING, onPostExecute collects the resulting
 * operations into the controller, marks the load EXECUTED and notifies the activity.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

import unnamed.BomCodeEntry;
import unnamed.BomCodeList;
import unnamed.CompanyEnum;
import unnamed.CompletionCheckMode;
import unnamed.DatamatrixCheckStatus;
import unnamed.LoadState;
import unnamed.QualityControlMode;
import unnamed.MesMode;
import unnamed.StageCompletionState;
import unnamed.TypedHolder;

public final class StageCompletionCheckTask extends AsyncTask<Void, Void, Void> {

	public final LavoriActivity.LavoriState controller;
	public final ContentResolver resolver;
	public volatile TypedHolder stageState;

	public StageCompletionCheckTask(LavoriActivity.LavoriState controller, TypedHolder stageState) {
		super();
		this.controller = controller;
		this.resolver = MyApplication.appContext.getContentResolver();
		this.stageState = stageState;
	}

	@Override
	public Void doInBackground(Void... params) {
		StageCompletionState s = (StageCompletionState) this.stageState.value;
		boolean eseguire = true;
		// For any other status nothing is computed, but onPostExecute still collects operations.
		if (s.status != StageStatus.COMPLETE) {
			eseguire = false;
		}

		if (eseguire) {
			/* Il firmatario di accettazione */
			if (s.reportMode == MesMode.REAL_TIME && s.signatureNeeded == null) {
				// Only optional stages can need a signature, and only while no end-of-stage
				// signature document exists for the stage.
				if (s.articleStage.isOptional) {
					s.signatureNeeded = !DocumentQueries.exists(this.resolver, s.articleStage.sequence, DocumentTypology.SIGNATURE_FOR_END);
				} else {
					s.signatureNeeded = false;
				}
			}
			/* L'attributo che indica se sono stati introdotti i controlli qualità. */
			if (s.reportMode == MesMode.REAL_TIME && s.qualityControlsNeeded == null) {
				Session appSession = this.controller.session;
				QualityControlMode qualityControlMode = appSession.settings.qualityControlMode;
				// DISABLED never asks for controls. Otherwise controls are needed only if the
				// workstation has some for this stage, and then either always, or only while no
				// value has been recorded for any of the stage's controls.
				if (qualityControlMode == QualityControlMode.DISABLED) {
					s.qualityControlsNeeded = false;
				} else if (LavoriUtils.hasQualityControls(this.resolver, appSession.getWorkstationId(), s.articleStage.sequence)) {
					if (qualityControlMode.always()) {
						s.qualityControlsNeeded = true;
					} else {
						StringBuilder query = new StringBuilder();
						query.append("SELECT 1 FROM tQualityControlValues _va ")
							.append("JOIN tQualityControlsForArticleStages _qcas ON")
							.append(" _va.QualityControlForArticleStageId = _qcas._id ")
							.append("WHERE _qcas.ArticleStageId = ")
							.append(s.articleStage.sequence)
							.append(" LIMIT 1");
						s.qualityControlsNeeded = !DbUtils.rawQueryExists(this.resolver, query.toString());
					}
					if (s.qualityControlsNeeded) {
						// Set only when controls are needed; a mode that is not mandatory lets the
						// operator skip them.
						s.qualityControlsSkippable = !qualityControlMode.isMandatory();
					}
				} else {
					s.qualityControlsNeeded = false;
				}
			}
			/* L'attributo contenente la lista dei gruppi che hanno fallito */
			if (s.reportMode == MesMode.REAL_TIME && !s.qualityControlsNeeded) {
				// Reached only in real-time mode when no controls are pending, and recomputed on
				// every run, unlike the attributes guarded by a null check.
				s.failedQualityGroups = LavoriUtils.getQualityGroupsWithFailures(this.resolver, s.articleStage.sequence);
			}
			/* Prende il valore corrispondente al parametro Check datamatrix */
			if (s.reportMode == MesMode.REAL_TIME
			&& CompanyEnum.isBaselDatamatrixCheckEnabled()
			&& s.datamatrixStatus == DatamatrixCheckStatus.UNDEFINED
			&& !s.articleStage.isGroup()) {
				// The check applies only when the stage's article is an article stage and the
				// stage row has a custom operation of type
				// BASEL_DATAMATRIX_CHECK_ON_ARTICLE_STAGE_COMPLETION.
				if (s.articleStage.article != null
				 && s.articleStage.article.isArticleStage()
				 && DbUtils.rawQueryExists(this.resolver, "SELECT 1 FROM tCustomOperations WHERE TableName = 'tStages' AND ReferenceTableRowId = "
				 	+ s.articleStage.index + " AND CustomOperationTypologyId = "
				 	+ CustomOperationType.BASEL_DATAMATRIX_CHECK_ON_ARTICLE_STAGE_COMPLETION.id
				 + " LIMIT 1")
				) {
					BomCodeList bomCodes = new BomCodeList(0);
					bomCodes.codes = new ArrayList<>();
					s.bomCodes = bomCodes;
					// For every article under the root article, reads the model's code of type
					// Controllo datamatrix, matched case-insensitively; each code is trimmed
					// before it is stored.
					StringBuilder queryBuilder =
						new StringBuilder("SELECT ")
						.append("_ar.ArticleCode, _afct.Value ")
						.append("FROM tArticles _ar ")
						.append("JOIN tArticles _mo ON")
						.append(" _ar.ModelArticleId = _mo._id ")
						.append("JOIN tArticlesFortArticleCodeTypes _afct ON")
						.append(" _mo._id = _afct.ArticleId ")
						.append("JOIN tArticleCodeTypes _ct ON")
						.append(" _afct.ArticleCodeTypeId = _ct._id ")
						.append("WHERE _ar.RootArticleId = ")
						.append(s.articleStage.article.id)
						.append(" AND _ct.Code = 'Controllo datamatrix' COLLATE NOCASE");
					Cursor cursor = null;
					try {
						cursor = this.resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, queryBuilder.toString(), null, null);
						if (cursor != null) {
							while (cursor.moveToNext()) {
								String articleCode = cursor.getString(cursor.getColumnIndex("ArticleCode"));
								String controlCode = cursor.getString(cursor.getColumnIndex("Value"));
								if (controlCode != null) {
									controlCode = controlCode.trim();
								}
								BomCodeEntry entry = new BomCodeEntry();
								entry.articleCode = articleCode;
								entry.controlCode = controlCode;
								s.bomCodes.codes.add(entry);
							}
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// Only a single code of at least 9 characters can be checked. No codes means
					// no check is needed, several codes are flagged as MULTIPLE_CODES_IN_BOM, and
					// a single null or 8-character code is CODE_NOT_VALID.
					if (s.bomCodes.codes.isEmpty()) {
						s.datamatrixStatus = DatamatrixCheckStatus.NOT_NEEDED;
					} else if (s.bomCodes.codes.size() == 1) {
						String verificationCode = ((BomCodeEntry) s.bomCodes.codes.get(0)).controlCode;
						if (verificationCode == null || verificationCode.length() < 9) {
							s.datamatrixStatus = DatamatrixCheckStatus.CODE_NOT_VALID;
						} else {
							s.datamatrixStatus = DatamatrixCheckStatus.TO_BE_CHECKED;
						}
					} else {
						s.datamatrixStatus = DatamatrixCheckStatus.MULTIPLE_CODES_IN_BOM;
					}
				} else {
					s.datamatrixStatus = DatamatrixCheckStatus.NOT_NEEDED;
				}
			} else if (s.datamatrixStatus == DatamatrixCheckStatus.UNDEFINED) {
				s.datamatrixStatus = DatamatrixCheckStatus.NOT_NEEDED;
			}
			/* Scopre se è necessario stampare */
			boolean printStatusChange = false;
			// Decided once per state; partial completions and modes other than real-time record
			// false.
			if (s.printStatusChange == null) {
				if (s.reportMode == MesMode.REAL_TIME && !s.completionType.isPartial()) {
					boolean isArticleStage = s.articleStage.article.isArticleStage();
					// Article stages and other stages each read their own print mode setting.
					CompletionCheckMode completionCheckMode = isArticleStage ? this.controller.session.settings.articleStagePrintMode : this.controller.session.settings.otherPrintMode;
					// Any mode without a case here leaves printStatusChange false.
					switch (completionCheckMode) {
					case ARTICLE_COMPLETION:
						/* Restituisce true se questa è l'ultima fase non ancora eseguita dell'articolo */
						String sql = "SELECT 1 FROM tArticleStages WHERE IsDone = 0 AND "
							+ "ArticleId = " + s.articleStage.article.id + " AND "
							+ "_id <> " + s.articleStage.sequence+ " LIMIT 1";
						printStatusChange = !DbUtils.rawQueryExists(MyApplication.appContext.getContentResolver(), sql);
						break;
					case ARTICLE_STAGE_COMPLETION:
						/* Restituisce true se la stampa di cambiamenti di stato per la fase è abilitata */
						printStatusChange = this.controller.session.settings.statusChangePrint.isPrintEnabled(s.articleStage.isFinished);
						break;
					}
				}
				s.printStatusChange = printStatusChange;
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		// A result that arrives after the load has left ONGOING is ignored, so it cannot overwrite
		// the controller's operations.
		if (this.controller.loadState == LoadState.ONGOING) {
			this.controller.operations = this.stageState.collectOperations();
			this.controller.loadState = LoadState.EXECUTED;
			// If the controller is no longer attached to an activity, the operations stay stored
			// in the controller without a notification.
			LavoriActivity activity = (LavoriActivity) this.controller.getActivity();
			if (activity != null) {
				activity.onStageCheckCompleted();
			}
		}
	}

}
