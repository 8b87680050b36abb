/*
 * Records produced and rejected piece quantities for one article stage or a group of stages,
 * either as a plain entry or as one step of an end sequence. onCreateDialog reads the arguments,
 * builds a CoverageState (or reuses the one kept in the activity's headless state after
 * re-creation), hands it to the list adapter and wires the confirm and skip buttons to confirm.
 * confirm checks the entry against the expected quantity under the session policies, may post a
 * warning and stop so the user presses again, and otherwise writes every row in one content
 * provider batch and triggers a sync. applyValidation and updateButtons turn validation and
 * warning state into button modes, colors and enablement, while onResume and onPause start and
 * cancel the loading task.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import it.mimedex.iriday.ActualActivityItem;
import unnamed.ArticleStageModel;
import unnamed.ButtonState;
import unnamed.BigDecimalUtils;
import unnamed.ChangeTracker;
import unnamed.TimeSync;
import unnamed.CoverageState;
import unnamed.DatabaseHelper;
import unnamed.EnterMode;
import unnamed.EndSequenceType;
import unnamed.GroupedArticleStage;
import unnamed.GroupKey;
import unnamed.HeadCoverage;
import unnamed.DebugLog;
import unnamed.ParseResult;
import unnamed.QuantityValue;
import unnamed.RejectedCausal;
import unnamed.QuantityMessage;
import unnamed.RecyclerScrollListener;
import unnamed.RejectedQuantity;
import unnamed.SkipMode;
import unnamed.StageRowType;
import unnamed.StageQuantity;
import unnamed.StageState;
import unnamed.AppSettings;
import unnamed.ValidationResult;

/**
 * Implements ChangeTracker so the adapter and the scroll listener can report user activity through
 * onChange.
 */
public class ScaricaPezziDialog extends DialogFragment implements ChangeTracker {

	public static final int
			DEFAULT_REQUEST_CODE = 0;

	/**
	 * Headless state of the hosting LavoriActivity, set in onCreateDialog and nulled in onDetach;
	 * it keeps coverageState across re-creation.
	 */
	public LavoriActivity.LavoriState
			state;

	public ArticleStage
			articleStage;

	/**
	 * Read from the arguments; isGroup() picks the grouped path in confirm, where quantities are
	 * split over several stages.
	 */
	public GroupKey
			articleStageKey;

	public boolean
			isRevision;

	/**
	 * Null unless the dialog runs as an end-sequence step; when set, the negative button skips and
	 * the step dispatcher is advanced or reset on exit.
	 */
	public EndSequenceType
			endSequenceType;

	public RecyclerView
			recyclerView;

	public ProgressBar
			progressBar;

	public ScaricaPezziAdapter
			adapter;

	/**
	 * Shared with the adapter and stored in state.coverageState; its dialog field points back to
	 * the current instance.
	 */
	public CoverageState
			coverageState;

	public ArticleStageLoadTask
			loadTask;

	public Button
			confirmButton,
			skipButton;

	/**
	 * True only when onCreateDialog ran without a saved state; passed to the adapter.
	 */
	public boolean
			isFirstCreation;

	/**
	 * Its mode holds a SkipMode and defaultMode is the mode it falls back to: SKIP with an end
	 * sequence, CANCEL otherwise.
	 */
	public ButtonState
			skipState;

	public boolean
			busy = false;

	/**
	 * Built in the constructor as ENTER and disabled, so the confirm button starts disabled until
	 * applyValidation runs.
	 */
	public final ButtonState
			confirmState;

	static {
		DebugLog.makeLogTag("ScaricaPezziDF");
	};

	/**
	 * The framework re-creates fragments through this no-argument constructor, so all inputs
	 * travel in the arguments bundle set by showDialog.
	 */
	public ScaricaPezziDialog(){
		// Required empty public constructor

	    ButtonState adapterData = new ButtonState();
        adapterData.mode = EnterMode.ENTER;
        adapterData.enabled = false;
		confirmState = adapterData;
	}

	/**
	 * machineId and endSequenceType are put only when non-null; onCreateDialog tests containsKey,
	 * so a missing key reads back as null.
	 */
	public static ScaricaPezziDialog showDialog(Activity activity, boolean isRevision, GroupKey groupKey, ActualActivityItem actualActivityItem, int userId, Integer machineId, EndSequenceType endSequenceType) {
		ScaricaPezziDialog scaricaPezziDialog = new ScaricaPezziDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRevision", isRevision);
		bundle.putSerializable("articleStageItemKey", groupKey);
		bundle.putSerializable("actualActivityItemKey", actualActivityItem);
		bundle.putInt("userId", userId);
		if (machineId != null){
			bundle.putInt("machineId", machineId);
		}
		if (endSequenceType != null){
			bundle.putSerializable("articleStageOperationsEndSequenceType", endSequenceType);
		}
		scaricaPezziDialog.setArguments(bundle);
		scaricaPezziDialog.show(activity.getFragmentManager(), "ScaricaPezziDF");
		return scaricaPezziDialog;
	}

	/**
	 * state is null after onDetach, hence the check before scheduling the expiry.
	 */
	@Override
	public final void onChange(){
		LavoriActivity.LavoriState currentState = state;
		if (currentState != null) {
			currentState.scheduleExpiry();
		}
	}

	/**
	 * The buttons exist only after onCreateDialog has shown the dialog, so both are null-checked.
	 * ENTER uses normal text in the primary color; any other mode, meaning ENTER_ANYWAY, uses bold
	 * red text when enabled so proceeding past a warning stands out.
	 */
	public final void updateButtons(){
		if (confirmButton != null){

			ButtonState adapterData = confirmState;
			if ((EnterMode)adapterData.mode == EnterMode.ENTER){
				confirmButton.setTypeface(Typeface.create(confirmButton.getTypeface(), Typeface.NORMAL));
				confirmButton.setTextColor(
						ContextCompat.getColor(MyApplication.appContext,
								adapterData.enabled ?
										R.color.colorPrimary
										:
										R.color.grey_500
						)
				);
			} else {
				confirmButton.setTypeface(Typeface.create(confirmButton.getTypeface(), adapterData.enabled ? Typeface.BOLD : Typeface.NORMAL));
				confirmButton.setTextColor(
						ContextCompat.getColor(MyApplication.appContext,
								adapterData.enabled ?
										R.color.rosso
										:
										R.color.grey_500
						)
				);
			}

			confirmButton.setEnabled(adapterData.enabled);
		}

		if (skipButton != null){

			// CANCEL and SKIP differ only in the label; SKIP_ANYWAY uses bold red text when
			// enabled, like ENTER_ANYWAY.
			switch ((SkipMode)skipState.mode){
				case CANCEL:
					skipButton.setText(R.string.annulla);
					skipButton.setTypeface(Typeface.create(skipButton.getTypeface(), Typeface.NORMAL));
					skipButton.setTextColor(
							ContextCompat.getColor(MyApplication.appContext,
									skipState.enabled ?
											R.color.colorPrimary
											:
											R.color.grey_500
							)
					);
					break;
				case SKIP:
					skipButton.setText(R.string.salta);
					skipButton.setTypeface(Typeface.create(skipButton.getTypeface(), Typeface.NORMAL));
					skipButton.setTextColor(
							ContextCompat.getColor(MyApplication.appContext,
									skipState.enabled ?
											R.color.colorPrimary
											:
											R.color.grey_500
							)
					);
					break;
				case SKIP_ANYWAY:
					skipButton.setText(R.string.salta);
					skipButton.setTypeface(Typeface.create(skipButton.getTypeface(), skipState.enabled ? Typeface.BOLD : Typeface.NORMAL));
					skipButton.setTextColor(
							ContextCompat.getColor(MyApplication.appContext,
									skipState.enabled ?
											R.color.rosso
											:
											R.color.grey_500
							)
					);
					break;
			}

			skipButton.setEnabled(skipState.enabled);
		}
	}

	/**
	 * Three cases. A valid entry with a skip warning keeps confirm as an enabled ENTER and sets
	 * skip to SKIP_ANYWAY, or to a disabled SKIP when the warning blocks. A valid entry with any
	 * other warning makes confirm ENTER_ANYWAY, disabled when blocking, and restores skip to its
	 * default. Otherwise confirm is enabled only on VALID.
	 */
	public final void applyValidation(ValidationResult validationResult){
		ButtonState adapterData = confirmState;
		if (validationResult == ValidationResult.VALID && coverageState.warning != null){

			CoverageState currentCoverageState = coverageState;
			//avviso relativo a un salto
			if (currentCoverageState.isSkipWarning()){
				adapterData.mode = EnterMode.ENTER;
				// isSkipWarning() is true inside this branch, so confirm is always enabled here.
				adapterData.enabled = coverageState.isSkipWarning();
				ButtonState skipInfo = skipState;
				skipInfo.mode = (coverageState.isWarningBlocking() ? SkipMode.SKIP : SkipMode.SKIP_ANYWAY);
				skipInfo.enabled = !coverageState.isWarningBlocking();
			} else {
				adapterData.mode = (coverageState.isWarningBlocking() ? EnterMode.ENTER : EnterMode.ENTER_ANYWAY);
				adapterData.enabled = !coverageState.isWarningBlocking();
				ButtonState skipInfo = skipState;
				skipInfo.mode = skipInfo.defaultMode;
				// In this branch isSkipWarning() is false, so skip is always enabled.
				skipInfo.enabled = !coverageState.isSkipWarning();
			}
		} else {
			adapterData.mode = EnterMode.ENTER;
			adapterData.enabled = (validationResult == ValidationResult.VALID);
			ButtonState skipInfo = skipState;
			skipInfo.mode = skipInfo.defaultMode;
			// With no valid entry, skipping is still offered; a pending skip warning turns it into
			// SKIP_ANYWAY, and a blocking one disables it.
			if ((SkipMode)skipInfo.mode == SkipMode.SKIP && coverageState.warning != null && coverageState.isSkipWarning()){
				skipInfo.mode = SkipMode.SKIP_ANYWAY;
				skipInfo.enabled = !coverageState.isWarningBlocking();
			} else {
				skipInfo.enabled = true;
			}
		}

		updateButtons();
	}

	/**
	 * skip is true when called from the skip button. The user may have to press twice: the first
	 * press can store a warning and return, and a second press with the same skip flag bypasses
	 * the quantity checks.
	 */
	public final void confirm(final boolean skip){
		// Counts the press as activity, pushing back the session expiry.
		onChange();

		UiUtils.hideKeyboard(confirmButton);

		ValidationResult validationResult = coverageState.validate();

		//se non valido e non si tratta di un salto
		if (validationResult == ValidationResult.NOT_VALID && !skip){
			applyValidation(validationResult);
			return;
		}

		//i pulsanti sono disattivati
		confirmState.enabled = false;

		// Both buttons stay disabled while the entry is processed; only the applyValidation calls
		// on the early-return paths turn them back on.
		skipState.enabled = false;

		updateButtons();

		//quantità dei singoli articoli del gruppo, per id della fase
		SparseArray<BigDecimal> array = new SparseArray<>();

		// In revision the produced quantity starts at zero, so the rejected total subtracted later
		// makes it negative. With the cumulative counter the entry is a running total: progress
		// 120 with 80 produced and 10 rejected gives 30 for a single stage, or 40 for a group,
		// whose rejected pieces are not subtracted.
		BigDecimal quantita;
		if (!skip){
			if (isRevision){
				quantita = BigDecimal.ZERO;
			} else if (coverageState.cumulative) {
				if (articleStageKey.isGroup()){
					quantita = coverageState.progress.value.subtract(coverageState.model.producedTotal);
				} else {
					quantita = coverageState.progress.value.subtract(coverageState.model.producedTotal.add(coverageState.model.rejectedTotal));
				}
			} else {
				quantita = coverageState.progress.value;
			}

			// Splits the quantity over the grouped stages by their multipliers, scaled to four
			// decimals with HALF_UP: 5 × 2.5 gives 12.5000 under that stage id. A value that fails
			// to set scrolls the list to that stage's row and leaves the entry NOT_VALID.
			for (int i = 0; i < coverageState.model.groupedStages.size(); i++){

				BigDecimal prezzo = coverageState.model.groupedStages.get(i).quantityMultiplier;

				QuantityValue moneyAmount = new QuantityValue(false);
				try {
					moneyAmount.setValue(quantita.multiply(prezzo).setScale(4, RoundingMode.HALF_UP));
				}
				catch (Exception eccez){
					moneyAmount.status = ParseResult.ERRONEUS_LONG;
				}

				//se il valore non è valido mostro la riga dell'articolo
				if (!moneyAmount.isValid()){
					int position = coverageState.model.groupedStartIndex + (i);
					recyclerView.scrollToPosition(position);
					applyValidation(ValidationResult.NOT_VALID);
					return;
				} else {
					array.put(coverageState.model.groupedStages.get(i).stageId, moneyAmount.value);
				}
			}
		} else {
			//caso di salto
			quantita = null;
		}

		// The lower-quantity check applies only when the sequence is COMPLETE.
		Settings.WarningLevel lowerPolicy = state.session.settings.quantityNotReachedCheck;
		Settings.ConstraintLevel greaterPolicy = state.session.settings.quantityExceededCheck;
		//se ho raggiunto la fine sequenza
		boolean checkLower = (lowerPolicy != null && lowerPolicy.IsEnabled() && endSequenceType == EndSequenceType.COMPLETE);
		//se non sono in revisione
		if (!isRevision){
			// Checks run only when there is no warning yet, or the stored warning came from the
			// other button (skip versus confirm). A repeated press with the same flag goes
			// straight to saving, which is how a non-blocking warning is accepted.
			if ((coverageState.warning == null || coverageState.isSkipWarning() != skip)
					&& (checkLower || (greaterPolicy != null && greaterPolicy.IsEnabled()))){

				ArticleStageModel coverage = coverageState.model;
				BigDecimal quantitaPrevista = null;
				// When the produced total already exceeds the remaining quantity, the "greater"
				// warning is suppressed below.
				boolean exceeded = (coverage.producedTotal.compareTo(coverage.remainingQuantity) > 0);
				//se controllo la produzione di più articoli divisi
				if (articleStageKey.isGroup()){
					for (GroupedArticleStage coperturaArticolo : coverageState.model.groupedStages){

						//prendo la quantità prevista da catalogo
						BigDecimal quantitaPrevistaElemento = coperturaArticolo.remaining;

						//se ho una copertura caricata dal database
						HeadCoverage headCoverage = coverageState.headCoverages.get(coperturaArticolo.stageId);
						if (headCoverage != null){
							// The stage's rejected pieces are produced too, so they add to what it needs.
							QuantityValue headQuantity = headCoverage.total;
							if (headQuantity != null){
								quantitaPrevistaElemento = quantitaPrevistaElemento.add(headQuantity.value);
							}
						}

						BigDecimal ress = BigDecimal.ZERO;
						//divido la quantità negli elementi
						if (quantitaPrevistaElemento.compareTo(ress) > 0){
							ress = quantitaPrevistaElemento.divide(coperturaArticolo.quantityMultiplier, 0, RoundingMode.UP);
						}

						switch (coverageState.model.coverageMode){
							case FULL:
								//lascio il prodotto più alto
								if (quantitaPrevista == null || quantitaPrevista.compareTo(ress) < 0){
									quantitaPrevista = ress;
								}
								break;
							case MINIMUM:
								//lascio il prodotto più basso
								if (quantitaPrevista == null || quantitaPrevista.compareTo(ress) > 0){
									quantitaPrevista = ress;
								}
								break;
							default:
								//semplicemente fallisco per altri casi
								ErrorLogger.reportUnsupported(coverageState.model.coverageMode.name(), " NON GESTITO", "ArticleStageGroupQuantityCoverage ");
								// Leaves the dialog open with both buttons still disabled.
								return;
						}
					}
					quantitaPrevista = quantitaPrevista.subtract(coverageState.model.producedTotal);
				}
				//non controllo più articoli divisi
				else {
					// The cumulative counter includes rejected pieces, so the expected value adds
					// both the stored rejected total and every valid rejected entry currently
					// typed in.
					if (coverageState.cumulative){
						quantitaPrevista = coverageState.model.remainingQuantity.add(coverageState.model.rejectedTotal);
						for (int i=0; i<coverageState.rejectedQuantities.size(); i++){
							QuantityValue moneyAmount = coverageState.rejectedQuantities.valueAt(i);
							//ho un valore buono quindi aggiungo
							if (moneyAmount.isValid()){
								quantitaPrevista = quantitaPrevista.add(moneyAmount.value);
							}
						}
					} else {
						quantitaPrevista = coverageState.model.remainingQuantity.subtract(coverageState.model.producedTotal);
					}
				}

				//se ho una quantità prevista
				if (quantitaPrevista != null){
					// A skip compares zero against the expected quantity. For example, expected 50
					// and entry 45 gives the lower warning when checkLower is set, blocking only
					// if the policy is BLOCK.
					int compareTo = (skip ? BigDecimal.ZERO : coverageState.progress.value).compareTo(quantitaPrevista);
					Integer messageId;
					boolean blocking;
					//se la quantità che hai inserito è più grande della prevista
					if (compareTo > 0 && !exceeded && greaterPolicy != null && greaterPolicy.IsEnabled()){
						messageId = R.string.scarica_pezzi_dialog_warning_greater;
						blocking = (greaterPolicy == Settings.ConstraintLevel.BLOCK);
					} else if (compareTo >= 0 || !checkLower) {
						messageId = null;
						blocking = false;
					//se la quantità è troppo bassa
					} else {
						messageId = (skip ? R.string.scarica_pezzi_dialog_warning_lower_skipped : R.string.scarica_pezzi_dialog_warning_lower);
						blocking = (lowerPolicy == Settings.WarningLevel.BLOCK);
					}

					if (messageId != null){
						// Blocking warnings get an empty appendix; non-blocking ones append the
						// hint that a second press proceeds.
						String appendix = (blocking ? "" : "\n" + getString(R.string.scarica_pezzi_dialog_warning_proceed));
						String messaggio = getString(messageId, BigDecimalUtils.formatDecimal(quantitaPrevista, null), appendix);

						//imposto il nuovo avviso
						QuantityMessage previousMessage = coverageState.warning;
						// skipChanged is true when there was no warning or it belonged to the
						// other button; messageChanged is true when the text differs.
						boolean skipChanged = !(previousMessage != null && previousMessage.skip == skip);
						boolean messageChanged = !(previousMessage != null && messaggio.equals(previousMessage.message));
						QuantityMessage quantityMessage = new QuantityMessage();
						quantityMessage.message = messaggio;
						quantityMessage.blocking = blocking;
						quantityMessage.skip = skip;
						coverageState.warning = quantityMessage;

						if (messageChanged){
							ScaricaPezziDialog dialog = coverageState.dialog;
							// The adapter is notified only when the RecyclerView is not computing
							// a layout, since notifying during layout throws
							// IllegalStateException.
							if (!dialog.recyclerView.isComputingLayout()){
								dialog.adapter.notifyWarningChanged(dialog.coverageState.model.rowCount);
							}
						}

						if (skipChanged){
							// Re-applying validation makes the buttons reflect the new warning's
							// mode; the return then waits for the user's next press.
							coverageState.dialog.applyValidation(coverageState.validate());
						}
						return;
					}
				}
			}
		}

		//eseguo la registrazione se l'utente non conferma il salto
		if (!skip){

			ActualActivityItem actualActivityItem = coverageState.actualActivityItem;
			// The actual activity's syncKey ties every written row to it, or null when there is
			// none.
			String codiceMacchinaAssegnata = (actualActivityItem != null ? actualActivityItem.syncKey : null);

			//recupero il record della fase da lavorare
			GroupKey groupKey = articleStageKey;

			ArrayList<StageQuantity> producedQuantities = new ArrayList<>();
			ArrayList<RejectedQuantity> rejectedQuantities = new ArrayList<>();

			// For a single stage, each non-zero rejected entry becomes one rejected row. In
			// revision or cumulative mode its pieces are also subtracted from the produced
			// quantity, and a result of exactly zero writes no produced row.
			if (!articleStageKey.isGroup()){

				BigDecimal q = BigDecimal.ZERO;
				//ciclo per vedere gli importi ko rimanenti
				ArrayList<RejectedCausal> rowCoverages = coverageState.model.rejectedCausals;
				for (RejectedCausal rowCoverage : rowCoverages) {

					QuantityValue moneyAmount = coverageState.rejectedQuantities.get(rowCoverage.id);
					if (moneyAmount != null && !BigDecimalUtils.isZero(moneyAmount.value)) {
						//rimuovo pezzi rejected
						if (isRevision || coverageState.cumulative){
							q = q.add(moneyAmount.value);
						}
						rejectedQuantities.add(new RejectedQuantity(articleStageKey, codiceMacchinaAssegnata, moneyAmount.value, rowCoverage.id));
					}
				}

				//rimuovo la quantità degli elementi rejectted
				if (isRevision || coverageState.cumulative){
					quantita = quantita.subtract(q);
				}

				if (quantita.compareTo(BigDecimal.ZERO) == 0){
					quantita = null;
				}

			//se lavoro su più articoli divisi
			} else {

				// For a group, each stage's share from the split, minus that stage's rejected
				// pieces in its head coverage, becomes one produced row when non-zero. The
				// rejected pieces become rows keyed to the stage with its own syncKey.
				for (GroupedArticleStage coperturaArticolo : coverageState.model.groupedStages){
					int articleStageId = coperturaArticolo.stageId;
					BigDecimal bigDecimal = BigDecimal.ZERO;
					BigDecimal p = array.get(articleStageId, bigDecimal);

					//recupero l'eventuale coperture dell'articolo della fase
					HeadCoverage headCoverage = coverageState.headCoverages.get(articleStageId);
					if (headCoverage != null){
						ArrayList<RejectedCausal> rowCoverages = coverageState.model.rejectedCausals;
						for (RejectedCausal rowCoverage : rowCoverages) {
							QuantityValue moneyAmount = headCoverage.rejectedQuantities.get(rowCoverage.id);
							if (moneyAmount != null && !BigDecimalUtils.isZero(moneyAmount.value)) {
								bigDecimal = bigDecimal.add(moneyAmount.value);
								rejectedQuantities.add(new RejectedQuantity(new GroupKey(StageRowType.GROUPED, articleStageId), coperturaArticolo.syncKey, moneyAmount.value, rowCoverage.id));
							}
						}
						//rimuovo i pezzi
						p = p.subtract(bigDecimal);
					}

					if (!BigDecimalUtils.isZero(p)){
						StageQuantity producedQuantity = new StageQuantity(new GroupKey(StageRowType.GROUPED, articleStageId), coperturaArticolo.syncKey, p);
						producedQuantities.add(producedQuantity);
					}
				}
			}

			LavoriActivity activity = (LavoriActivity) getActivity();
			MachineInfo machine = coverageState.machine;
			Integer machineId = (machine != null ? machine.id : null);

			// showProgress and persistState bracket the database write.
			activity.showProgress();
			// Stores the stage just recorded in the headless state.
			activity.headless.stageKey = groupKey;

			int userId = activity.headless.session.getUserId();

			Uri producedUri = IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri();
			Uri rejectedUri = IridayProvider.UriTarget.ARTICLE_STAGE_REJECTED_QUANTITIES.getUri();

			//registro le quantità prodotte e scartate in un'unica operazione
			synchronized (DatabaseHelper.lock) {
				ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
				ArrayList<ContentProviderOperation> operations = new ArrayList<>();
				ContentValues values = new ContentValues();
				long dbVersion = DatabaseHelper.incrementActualDbVersion();
				long timestamp = TimeSync.getTime();
				String syncKey = AppSettings.newSyncKey();

				values.put("UserId", userId);
				if (machineId != null){
					values.put("MachineId", machineId);
				} else {
					values.putNull("MachineId");
				}
				values.put("Timestamp", timestamp);
				values.put("DbVersion", dbVersion);
				values.put("SyncState", 1);

				if (quantita != null){
					values.put("ArticleStageId", groupKey.id);
					values.put("ActualActivitySyncKey", codiceMacchinaAssegnata);
					values.put("SyncKey", syncKey);
					// Stored as a fixed-point long with four decimals: 12.5 becomes 125000.
					// longValueExact throws ArithmeticException if digits remain past four
					// decimals or the value leaves the long range.
					values.put("Quantity", quantita.movePointRight(4).longValueExact());
					operations.add(ContentProviderOperation.newInsert(producedUri).withValues(values).build());
				}

				// values keeps the common columns and the head row's entries, which each grouped
				// row overwrites. The link column points every grouped row to the head row's
				// syncKey.
				if (!producedQuantities.isEmpty()){
					values.put("GroupArticleStageProducedQuantitySyncKey", syncKey);
					for (StageQuantity producedQuantity : producedQuantities){
						values.put("ArticleStageId", producedQuantity.stage.id);
						values.put("ActualActivitySyncKey", producedQuantity.name);
						values.put("SyncKey", AppSettings.newSyncKey());
						values.put("Quantity", DbUtils.toDbValue(producedQuantity.amount));
						operations.add(ContentProviderOperation.newInsert(producedUri).withValues(values).build());
					}
				}

				if (!rejectedQuantities.isEmpty()){
					// Cleared so produced-only columns such as the link key do not leak into
					// rejected rows; the common columns are then put again.
					values.clear();
					values.put("UserId", userId);
					if (machineId != null){
						values.put("MachineId", machineId);
					} else {
						values.putNull("MachineId");
					}
					values.put("Timestamp", timestamp);
					values.put("DbVersion", dbVersion);
					values.put("SyncState", 1);
					if (groupKey.isGroup()){
						values.put("GroupArticleStageProducedQuantitySyncKey", syncKey);
					}
					for (RejectedQuantity rejectedQuantity : rejectedQuantities){
						values.put("ArticleStageId", rejectedQuantity.articleStageKey.id);
						values.put("ActualActivitySyncKey", rejectedQuantity.actualActivitySyncKey);
						values.put("SyncKey", AppSettings.newSyncKey());
						values.put("CausalId", rejectedQuantity.causalId);
						values.put("Quantity", DbUtils.toDbValue(rejectedQuantity.quantity));
						operations.add(ContentProviderOperation.newInsert(rejectedUri).withValues(values).build());
					}
				}

				// The whole batch goes through one applyBatch call. On failure the error is
				// reported and rethrown, so persistState and the sync task are never reached.
				try {
					contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
				} catch (RemoteException | OperationApplicationException eccez) {
					ErrorLogger.saveException(eccez, true);
					throw new RuntimeException("insertProducedQuantities");
				}
			}

			// Saves the activity state and starts a sync once the batch is stored.
			activity.persistState();
			new MainSync().syncNow();
		}

		// Clearing the shared state lets the next dialog start fresh. With an end sequence the
		// dispatcher moves to the next step, for skips as well as saves.
		LavoriActivity.LavoriState currentState = state;
		currentState.coverageState = null;

		if (endSequenceType != null){
			currentState.stepDispatcher.processCurrentStep((LavoriActivity) getActivity());
		}

		dismiss();
	}

	/**
	 * Also reached from the cancel buttons' listeners. It discards the shared state and resets the
	 * step dispatcher rather than advancing it.
	 */
	@Override
	public final void onCancel(DialogInterface dialogInterface){

		LavoriActivity.LavoriState currentState = state;
		currentState.coverageState = null;

		if (endSequenceType != null){
			currentState.stepDispatcher.reset();
		}

		super.onCancel(dialogInterface);
	}

	/**
	 * The order matters: arguments and state are read first, then the coverage state is created or
	 * reattached before the adapter receives it. The dialog is shown before getButton, since
	 * buttons exist only after show.
	 */
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState){

		//recupero informazioni sul primo ingresso.
		isFirstCreation = (savedInstanceState == null);

		Activity activity = getActivity();

		//costruisco l'alertdialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		state = ((LavoriActivity) getActivity()).headless;

		articleStageKey = (GroupKey)getArguments().getSerializable("articleStageItemKey");
		ActualActivityItem actualActivityItem = (ActualActivityItem)getArguments().getSerializable("actualActivityItemKey");

		MachineInfo machine = null;
		if (getArguments().containsKey("machineId")){
			machine = new MachineInfo();
			machine.id = getArguments().getInt("machineId");
			// The machine name is filled in only when the machine's details entry is a StageState.
			if (state.machineDetailsByMachine.get(machine.id) instanceof StageState machineState){
				machine.name = machineState.machineCode;
			}
		}

		isRevision = getArguments().getBoolean("isRevision");

		if (getArguments().containsKey("articleStageOperationsEndSequenceType")){
			endSequenceType = (EndSequenceType)getArguments().getSerializable("articleStageOperationsEndSequenceType");
		}

		boolean hasEndSequence = (endSequenceType != null);

		ButtonState skipInfo = new ButtonState();
		//perennamente di default ho il salto come sinonimo di annulla
		skipInfo.mode = SkipMode.CANCEL;
		skipInfo.enabled = false;
		//se il salto e l'annulla sono due cose differenti
		skipInfo.defaultMode = (hasEndSequence ? SkipMode.SKIP : (SkipMode) skipInfo.mode);
		skipState = skipInfo;

		ArticleStage stage = (ArticleStage) state.articlesById.get(articleStageKey.id);
		articleStage = stage;

		//se non trovo la fase non mostro nulla
		if (stage == null){
			if (endSequenceType != null){
				state.stepDispatcher.reset();
			}

			dismiss();

			return alertDialogBuilder.create();
		}

		// After re-creation, the kept state is reused and relinked so its dialog field reaches
		// this instance.
		if (savedInstanceState != null){
			coverageState = state.coverageState;
			//ricollego lo stato a questo dialog
			coverageState.dialog = this;

		} else {
			// A new state starts with loaded set to false and empty rejected and head-coverage
			// maps. Grouped entries count whole pieces in the generic number unit; a single stage
			// uses the unit of its stage info.
			boolean isCumulative = state.session.settings.enableLocalProcessedCounter;

			ScaricaPezziDialog alertDialogQuantity = this;

			CoverageState newCoverageState = new CoverageState();

			newCoverageState.loaded = false;

			newCoverageState.progress = new QuantityValue(false);

			newCoverageState.rejectedQuantities = new SparseArray<>();
			newCoverageState.headCoverages = new SparseArray<>();

			newCoverageState.actualActivityItem = actualActivityItem;
			newCoverageState.machine = machine;

			newCoverageState.cumulative = isCumulative;

			newCoverageState.dialog = alertDialogQuantity;

			if (articleStageKey.isGroup()){
				newCoverageState.unitCode = MyApplication.appContext.getString(R.string.unit_code_number);
				newCoverageState.wholeNumbers = true;

			} else {
				CursorRecord unit = stage.stageInfo.unit;
				newCoverageState.unitCode = unit.textValue;
				newCoverageState.wholeNumbers = unit.flag;
			}

			coverageState = newCoverageState;

			//salvo lo stato nei dati dell'attività
			state.coverageState = newCoverageState;
		}

		//alertdialog view
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();

		//inflo il titolo
		View title = layoutInflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
		//titolo base
		((TextView)title.findViewById(R.id.titoloTV)).setText(articleStage.getLabel());
		//nascondo il sottotitolo
		title.findViewById(R.id.sottotitoloTV).setVisibility(View.GONE);

		//inflo il menu
		View contentView = layoutInflater.inflate(R.layout.dialog_fragment_recyclerview, null);

		//register the necessary resources
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);

		//configuro il layoutmanager
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);

		//imposto l'adapter con il layout
		LavoriActivity.LavoriState activeState = state;
		GroupKey groupKey = articleStageKey;
		boolean revision = isRevision;
		CoverageState currentCoverageState = coverageState;
		boolean firstCreation = isFirstCreation;

		ScaricaPezziAdapter scaricaPezziAdapter = new ScaricaPezziAdapter();
		//black final color for text
		scaricaPezziAdapter.textColor = ContextCompat.getColor(MyApplication.appContext, R.color.nero);
		//red final color for text
		scaricaPezziAdapter.errorColor = ContextCompat.getColor(MyApplication.appContext, R.color.rosso);
		//global data
		scaricaPezziAdapter.session = activeState.session;
		//item data
		scaricaPezziAdapter.articleStageKey = groupKey;
		//is a revision or not
		scaricaPezziAdapter.isRevision = revision;
		//the item presenter
		scaricaPezziAdapter.coverageState = currentCoverageState;
		//change tracker
		scaricaPezziAdapter.changeTracker = this;
		//first adapter instantiation flag
		scaricaPezziAdapter.isFirstCreation = firstCreation;

		//adapter initialization
		adapter = scaricaPezziAdapter;
		// Inserisco nel widget
		recyclerView.setAdapter(scaricaPezziAdapter);

		// Scrolling also counts as activity for the expiry.
		recyclerView.addOnScrollListener(new RecyclerScrollListener(this::onChange));

		alertDialogBuilder.setCustomTitle(title);
		alertDialogBuilder.setView(contentView);

		// The confirm and skip buttons get null listeners here and real ones after show, because
		// builder listeners dismiss the dialog on click, which would break the
		// warn-then-press-again flow. The neutral cancel appears only for COMPLETE sequences.
		if (endSequenceType != null){
			alertDialogBuilder.setPositiveButton(R.string.registra, null);

			alertDialogBuilder.setNegativeButton(R.string.salta, null);

			//se posso annullare
			if (endSequenceType == EndSequenceType.COMPLETE){
				alertDialogBuilder.setNeutralButton(R.string.annulla, (d, which) -> onCancel(d));
			}

		} else {
			alertDialogBuilder.setPositiveButton(R.string.ok, null);

			alertDialogBuilder.setNegativeButton(R.string.annulla, (d, which) -> onCancel(d));
		}

		//alertdialog instantiation
		AlertDialog alertDialogHandle = alertDialogBuilder.create();

		//show the dialog
		alertDialogHandle.show();

		confirmButton = alertDialogHandle.getButton(DialogInterface.BUTTON_POSITIVE);

		confirmButton.setOnClickListener(v -> confirm(false));

		skipButton = alertDialogHandle.getButton(DialogInterface.BUTTON_NEGATIVE);

		if (endSequenceType != null){
			// Without an end sequence the negative button keeps the builder's cancel listener.
			skipButton.setOnClickListener(v -> confirm(true));
		}

		//non si chiude toccando fuori
		alertDialogHandle.setCanceledOnTouchOutside(false);

		UiUtils.configureDialogWindow(alertDialogHandle.getWindow(), false);

		//applico il validate
		applyValidation(ValidationResult.VALID);

		//restituisco l'oggetto
		return alertDialogHandle;
	}

	/**
	 * Drops the references to the activity's data so they are not kept after detach.
	 */
	@Override
	public final void onDetach(){
		state = null;

		articleStage = null;

		super.onDetach();
	}

	/**
	 * The load task runs only while the dialog is resumed; each onResume starts a new one, so the
	 * data reloads after every pause.
	 */
	@Override
	public final void onPause(){
		ArticleStageLoadTask task = loadTask;
		if (task != null){
			task.cancel(true);
		}

		super.onPause();
	}

	@Override
	public final void onResume(){
		super.onResume();

		loadTask = new ArticleStageLoadTask(this);
		loadTask.execute();
	}
}
