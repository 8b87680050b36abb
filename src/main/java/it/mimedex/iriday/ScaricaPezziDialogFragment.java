/*
 * Collects produced and rejected piece quantities for one article stage, checks them against the
 * session's lower and upper alert levels, and writes them to the content provider in one batch
 * before starting a sync. newInstance packs the arguments and shows the dialog. onCreateDialog
 * rebuilds a FormState, or reuses the one kept in the activity's headless state, and wires the
 * buttons to saveQuantities. updateState turns validation results and pending warnings into button
 * modes, and updateButtons draws them. The FormState is shared through controller.formState, which
 * saveQuantities, onCancel and the cancel buttons set back to null when they close the dialog;
 * when an end sequence type was passed, the end sequence is then told to proceed or cancel.
 */
package it.mimedex.iriday;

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
import android.os.AsyncTask;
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
import java.util.Objects;

import unnamed.UiUtils;
import unnamed.DatabaseHelper;
import unnamed.ButtonState;
import unnamed.QuantityStatus;
import unnamed.QuantityValue;
import unnamed.BigDecimalUtils;
import unnamed.FormatConstants;
import unnamed.SkipChoice;
import unnamed.ArticleStageItem;
import unnamed.EnterMode;
import unnamed.GroupKind;
import unnamed.TimeSync;
import unnamed.ScrollActionDispatcher;
import unnamed.BlockingInfo;
import unnamed.MainSync;
import unnamed.PendingWarning;
import unnamed.FormState;
import unnamed.ChangeTracker;
import unnamed.ErrorLogger;
import unnamed.HttpResponse;
import unnamed.AppSettings;
import unnamed.ButtonStatus;
import unnamed.ValidationResult;
import unnamed.UserSession;
import unnamed.GroupItem;
import unnamed.GroupSummary;
import unnamed.ActualActivityItem;
import unnamed.StageQuantity;
import unnamed.QuantityItem;
import unnamed.RejectedRow;
import unnamed.UpperAlertLevel;
import unnamed.AlertLevel;
import unnamed.StageCoverage;
import unnamed.DebugLog;
import unnamed.ProducedRow;

/**
 * Also serves as the FormState listener: saveQuantities casts formController.listener back to this
 * type to refresh the adapter and the buttons.
 */
public class ScaricaPezziDialogFragment extends DialogFragment implements ChangeTracker {

    private static final String TAG = "ScaricaPezziDF";

    public static final int DEFAULT_VALUE = 0;

    /**
     * Bundle keys written by newInstance and read back in onCreateDialog; MACHINE_ID and
     * ENDSEQ_TYPE are optional and are detected with containsKey.
     */
    private static final String ENDSEQ_TYPE = "articleStageOperationsEndSequenceType";
    private static final String MACHINE_ID = "machineId";
    private static final String A_STAGE_ITEM = "articleStageItemKey";
    private static final String ACTIVITY_ITEM = "actualActivityItemKey";
    private static final String IS_REVISION = "isRevision";
    private static final String USER_ID = "userId";

    static {
        DebugLog.makeLogTag(TAG);
    }

    /**
     * Headless activity state, set in onCreateDialog and set to null in onDetach; it holds the
     * machines, article stages, session and shared form state used here.
     */
    public LavoriActivity.LavoriState controller;
    public ArticleStage articleStage;
    public ArticleStageItem articleStageItem;
    public boolean isRevision;
    /**
     * Non-null only when the dialog is opened inside an end sequence; it picks the button labels,
     * decides whether skip is wired to saveQuantities, and decides whether the end sequence is
     * told to proceed or cancel.
     */
    public MachineAction endSequenceType;

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public ScaricaPzAdapter adapter;
    /**
     * Holds inputs, coverage figures and the pending warning; it is also kept in
     * controller.formState so it survives recreation of the dialog.
     */
    public FormState quantityController;
    public ActivityLoadTask loadTask;
    public Button confirmButton;
    public Button skipButton;

    /**
     * True when onCreateDialog had no saved state; it is passed on to the adapter.
     */
    public boolean isFirstCreation;

    /**
     * Mode, choice and enabled flag of the negative (skip or cancel) button.
     */
    public ButtonState buttonState;

    public boolean pendingFlag = false;

    /**
     * Mode and enabled flag of the positive (confirm) button.
     */
    public final ButtonStatus buttonStatus = new ButtonStatus(3);


    /**
     * machineId and endSequenceType are stored only when non-null, so onCreateDialog can tell
     * their absence apart with containsKey. The dialog is shown at once through the activity's
     * framework fragment manager under TAG.
     */
    public static ScaricaPezziDialogFragment newInstance(Activity activity, boolean issRevision, ArticleStageItem articleStageItem, ActualActivityItem activityItem,
                                                         int userId,
                                                         Integer machineId, MachineAction endSequenceType) {
        ScaricaPezziDialogFragment df = new ScaricaPezziDialogFragment();

        Bundle args = new Bundle();

        args.putBoolean(IS_REVISION, issRevision);
        args.putSerializable(A_STAGE_ITEM, articleStageItem);
        args.putSerializable(ACTIVITY_ITEM, activityItem);
        args.putInt(USER_ID, userId);

        if (machineId != null) args.putInt(MACHINE_ID, machineId);
        if (endSequenceType != null) args.putSerializable(ENDSEQ_TYPE, endSequenceType);

        df.setArguments(args);

        df.show(activity.getFragmentManager(), TAG);

        return df;
    }


    @Override
    public final void onChange() {
        // Read into a local because onDetach may already have cleared the field.
        LavoriActivity.LavoriState controller = this.controller;
        if (controller != null) {
            controller.clearFocus();
        }
    }


    public final void updateButtons() {
        // ENTER mode draws confirm in normal weight and the primary colour; any other mode
        // (ENTER_ANYWAY) draws it bold and red while enabled. A disabled button is grey in both
        // cases.
        if (confirmButton != null) {
            if ((EnterMode) buttonStatus.mode == EnterMode.ENTER) {
                confirmButton.setTypeface(Typeface.create(confirmButton.getTypeface(), Typeface.NORMAL));
                confirmButton.setTextColor(ContextCompat.getColor(MyApplication.appContext, buttonStatus.enabled ? R.color.colorPrimary : R.color.grey_500));
            } else {
                confirmButton.setTypeface(Typeface.create(confirmButton.getTypeface(), buttonStatus.enabled ? Typeface.BOLD : Typeface.NORMAL));
                confirmButton.setTextColor(ContextCompat.getColor(MyApplication.appContext, buttonStatus.enabled ? R.color.rosso : R.color.grey_500));
            }
            confirmButton.setEnabled(buttonStatus.enabled);
        }

        if (skipButton != null) {
            // The switch uses the ordinal, so the cases depend on the declaration order of
            // SkipChoice; an ordinal other than 0 to 2 leaves text and style unchanged, but the
            // enabled flag is still applied.
            int ordinal = ((SkipChoice) buttonState.choice).ordinal();
            switch (ordinal) {
                // Annulla.
                case 0:
                    skipButton.setText(R.string.annulla);
                    skipButton.setTypeface(Typeface.create(skipButton.getTypeface(), Typeface.NORMAL));
                    skipButton.setTextColor(ContextCompat.getColor(MyApplication.appContext, buttonState.enabled ? R.color.colorPrimary : R.color.grey_500));
                    break;

                // Salta.
                case 1:
                    skipButton.setText(R.string.salta);
                    skipButton.setTypeface(Typeface.create(skipButton.getTypeface(), Typeface.NORMAL));
                    skipButton.setTextColor(ContextCompat.getColor(MyApplication.appContext, buttonState.enabled ? R.color.colorPrimary : R.color.grey_500));
                    break;

                // Salta comunque.
                case 2:
                    // Same label as a plain skip; only the bold red style while enabled tells the
                    // two apart.
                    skipButton.setText(R.string.salta);
                    skipButton.setTypeface(Typeface.create(skipButton.getTypeface(), buttonState.enabled ? Typeface.BOLD : Typeface.NORMAL));
                    skipButton.setTextColor(ContextCompat.getColor(MyApplication.appContext, buttonState.enabled ? R.color.rosso : R.color.grey_500));
                    break;
            }
            skipButton.setEnabled(buttonState.enabled);
        }
    }


    /**
     * saveQuantities shows a warning again only when there is no pending selection, or when
     * alreadySkipped() differs from the pressed button's skip flag. The states set here therefore
     * decide which button can pass a warning on a second press. Example: a valid form with no
     * pending warning gives confirm in ENTER mode, enabled, and skip with its default choice,
     * enabled.
     */
    public final void updateState(ValidationResult result) {
        if (result == ValidationResult.VALID && quantityController.selection != null) {
            if (quantityController.alreadySkipped()) {
                buttonStatus.mode = EnterMode.ENTER;
                buttonStatus.enabled = quantityController.alreadySkipped();
                buttonState.choice = quantityController.isJustSkipped() ? SkipChoice.SKIP : SkipChoice.SKIP_ANYWAY;
                buttonState.enabled = !quantityController.isJustSkipped();
            } else {
                buttonStatus.mode = quantityController.isJustSkipped() ? EnterMode.ENTER : EnterMode.ENTER_ANYWAY;
                buttonStatus.enabled = !quantityController.isJustSkipped();
                buttonState.choice = (SkipChoice) buttonState.defaultChoice;
                buttonState.enabled = !quantityController.alreadySkipped();
            }
        } else {
            // Invalid input, or no pending warning: confirm is enabled only when the result is
            // VALID.
            buttonStatus.mode = EnterMode.ENTER;
            buttonStatus.enabled = result == ValidationResult.VALID;

            buttonState.choice = (SkipChoice) buttonState.defaultChoice;
            // When the default is SKIP and the pending warning came from a skip, the skip button
            // switches to its "anyway" form.
            if (buttonState.choice == SkipChoice.SKIP && quantityController.selection != null && quantityController.alreadySkipped()) {
                buttonState.choice = SkipChoice.SKIP_ANYWAY;
                buttonState.enabled = !quantityController.isJustSkipped();
            } else buttonState.enabled = true;
        }

        updateButtons();
    }


    /**
     * skip is true only from the skip button. A skip bypasses the NOT_VALID check and the quantity
     * computation, checks the alerts against zero and stores nothing before the dialog closes.
     */
    public final void saveQuantities(final boolean skip) {
        onChange();
        UiUtils.hideKeyboard(confirmButton);

        ValidationResult result = quantityController.validate();
        // Invalid input on confirm only refreshes the buttons and keeps the dialog open.
        if (result == ValidationResult.NOT_VALID && !skip) {
            updateState(result);
            return;
        }

        // Both buttons are disabled while the save runs; early returns below restore them only
        // where they call updateState.
        buttonStatus.enabled = false;
        buttonState.enabled = false;

        updateButtons();

        // Solo le quantità valide sono messe nella sparsearray.
        final SparseArray<BigDecimal> articleStageGroupsQuantities = new SparseArray<>();

        BigDecimal qtaControllo;
        if (!skip) {
            // Revision starts from zero, so with 3 rejected pieces the parent row later stores -3.
            if (isRevision) {
                qtaControllo = BigDecimal.ZERO;
            } else if (quantityController.editableElement) {
                // Editable group: only the change from what is already recorded is stored, e.g.
                // typed 120 with an aggregate of 100 gives 20.
                if (articleStageItem.isGroup()) {
                    qtaControllo = ((QuantityItem) quantityController.quantityItem).value
                            .subtract(((StageCoverage) quantityController.stageCoverage).aggregateQuantity);
                } else {
                    StageCoverage coverage = (StageCoverage) quantityController.stageCoverage;
                    qtaControllo = ((QuantityItem) quantityController.quantityItem).value
                            .subtract(coverage.groupCeilQuantity.add(coverage.lastInputQuantity));
                }
            } else {
                // Not editable: the typed value is stored as it is.
                qtaControllo = ((QuantityItem) quantityController.quantityItem).value;
            }

            // Calcolo delle quantità di progressivo.
            for (int i = 0; i < ((StageCoverage) quantityController.stageCoverage).aggregateStages.size(); i++) {
                BigDecimal percentQ = ((GroupItem) ((StageCoverage) quantityController.stageCoverage).aggregateStages.get(i)).quantityRatio;

                // Calcoliamo con 4 decimali e arrotondiamo.
                QuantityValue groupQty = new QuantityValue(false);
                try {
                    groupQty.setValue(qtaControllo.multiply(percentQ).setScale(4, FormatConstants.DEFAULT_ROUNDING));
                } catch (Exception e) {
                    groupQty.status = QuantityStatus.ERRONEUS_LONG;
                }

                if (!groupQty.isUsable()) {
                    // Vettoriamo sulla prima quantità erronea.
                    int p = ((StageCoverage) quantityController.stageCoverage).groupStartIndex.intValue() + i;
                    recyclerView.i0(p);
                    updateState(ValidationResult.NOT_VALID);
                    return;
                }
                articleStageGroupsQuantities.put(((GroupItem) ((StageCoverage) quantityController.stageCoverage).aggregateStages.get(i)).id, groupQty.value);
            }
        } else {
            qtaControllo = null;
        }

        final UserSession session = controller.sessionManager.userSession;

        final AlertLevel alertLevelSotto = session.lowerAlertLevel;
        final UpperAlertLevel alertLevelSopra = session.upperAlertLevel;

        // The lower alert applies only when the sequence ends with COMPLETE.
        boolean isLowerAlertActive = alertLevelSotto != null && alertLevelSotto.IsEnabled() && endSequenceType == MachineAction.COMPLETE;

        // Controlli possibili avvisi sotto o sopra, solo se non sono stati già dati.
        if (!isRevision) {
            // Alerts are skipped in revision and when a pending warning already belongs to the
            // button just pressed, so pressing that button again goes past the warning.
            if ((quantityController.selection == null || quantityController.alreadySkipped() != skip) &&
                    (isLowerAlertActive || alertLevelSopra != null && alertLevelSopra.IsEnabled())) {
                StageCoverage coverage = (StageCoverage) quantityController.stageCoverage;
                // When the aggregate already exceeds levelQuantity, the "greater" warning is
                // suppressed.
                final boolean isQuantityCompleteProgress = coverage.aggregateQuantity.compareTo(coverage.levelQuantity) > 0;

                BigDecimal minRemainder;
                // Group case: each item's remainder is outputQuantity plus its summary state,
                // converted to parent units by dividing by the ratio and rounding up to a whole
                // number, or zero if not positive. FULL keeps the largest result and MINIMUM the
                // smallest, then the aggregate is subtracted. Example: remainders 10 and 7 at a
                // ratio of 0.5 give 20 and 14; with an aggregate of 5, FULL yields 15 and MINIMUM
                // yields 9.
                if (articleStageItem.isGroup()) {
                    BigDecimal stageLimit = null;
                    for (GroupItem item : ((StageCoverage) quantityController.stageCoverage).aggregateStages) {
                        BigDecimal totRemainder = item.outputQuantity;
                        GroupSummary summary = (GroupSummary) ((SparseArray) quantityController.referenceStages).get(item.id);
                        if (summary != null) {
                            totRemainder = totRemainder.add(summary.state.value);
                        }

                        // Residuo per il progressivo.
                        BigDecimal stageRemainder = BigDecimal.ZERO;
                        if (totRemainder.compareTo(stageRemainder) > 0) {
                            stageRemainder = totRemainder.divide(item.quantityRatio, 0, RoundingMode.UP);
                        }

                        switch (((StageCoverage) quantityController.stageCoverage).quantityCoverage) {
                            case FULL: {
                                if (stageLimit == null || stageLimit.compareTo(stageRemainder) < 0) {
                                    stageLimit = stageRemainder;
                                }
                                break;
                            }

                            case MINIMUM: {
                                if (stageLimit == null || stageLimit.compareTo(stageRemainder) > 0) {
                                    stageLimit = stageRemainder;
                                }
                                break;
                            }

                            // Unknown coverage values are reported and the save stops with the
                            // dialog still open.
                            default:
                                ErrorLogger.reportUnsupported(((StageCoverage) quantityController.stageCoverage).quantityCoverage.name(), " NON GESTITO", "ArticleStageGroupQuantityCoverage ");
                                return;
                        }
                    }
                    minRemainder = stageLimit.subtract(((StageCoverage) quantityController.stageCoverage).aggregateQuantity);
                } else {
                    StageCoverage stageCoverage = (StageCoverage) quantityController.stageCoverage;
                    // Editable single stage: level plus current quantity plus every valid causal
                    // quantity.
                    if (quantityController.editableElement) {
                        minRemainder = stageCoverage.levelQuantity.add(stageCoverage.currentQuantity);
                        for (int itemKey = 0; itemKey < ((SparseArray) quantityController.allCausals).size(); itemKey++) {
                            QuantityItem quantity = (QuantityItem) ((SparseArray) quantityController.allCausals).valueAt(itemKey);
                            if (quantity.isValid()) {
                                minRemainder = minRemainder.add(quantity.value);
                            }
                        }
                    } else {
                        // Not editable: what remains to the level, e.g. 100 - 80 = 20.
                        minRemainder = stageCoverage.levelQuantity.subtract(stageCoverage.aggregateQuantity);
                    }
                }

                if (minRemainder != null) {
                    // A skip compares zero. With a remainder of 20: typing 25 gives the greater
                    // warning when the upper level is enabled; typing 15 with the lower alert
                    // active gives the lower warning; skipping gives the skipped variant.
                    int comparison = (skip ? BigDecimal.ZERO : ((QuantityItem) quantityController.quantityItem).value).compareTo(minRemainder);
                    Integer warningResId;
                    boolean isBlockingWarning;
                    if (comparison > 0 && !isQuantityCompleteProgress && alertLevelSopra != null && alertLevelSopra.IsEnabled()) {
                        warningResId = R.string.scarica_pezzi_dialog_warning_greater;
                        isBlockingWarning = alertLevelSopra == UpperAlertLevel.BLOCK;
                    } else if (comparison >= 0 || !isLowerAlertActive) {
                        warningResId = null;
                        isBlockingWarning = false;
                    } else {
                        warningResId = skip ? R.string.scarica_pezzi_dialog_warning_lower_skipped : R.string.scarica_pezzi_dialog_warning_lower;
                        isBlockingWarning = alertLevelSotto == AlertLevel.BLOCK;
                    }

                    if (warningResId != null) {
                        // A blocking warning leaves out the line inviting the user to proceed.
                        String proceedMessage = isBlockingWarning ? "" : FormatConstants.LINE_SEPARATOR + getString(R.string.scarica_pezzi_dialog_warning_proceed);
                        FormState formController = quantityController;
                        String warningMessage = getString(warningResId.intValue(), BigDecimalUtils.formatDecimal(minRemainder, null), proceedMessage);

                        PendingWarning selection = (PendingWarning) formController.selection;
                        // The old pending warning is compared with the new one before being
                        // replaced, to decide which refreshes are needed.
                        boolean skipChanged = selection == null || selection.skip != skip;
                        boolean msgChanged = selection == null || !warningMessage.equals(selection.text);

                        formController.selection = new PendingWarning(warningMessage, isBlockingWarning, skip);

                        // A new message text refreshes the single item at cardIndex so the adapter
                        // redraws the warning.
                        if (msgChanged) {
                            ScaricaPezziDialogFragment fragment = (ScaricaPezziDialogFragment) formController.listener;
                            if (!fragment.recyclerView.O()) {
                                RecyclerView.Adapter recyclerAdapter = fragment.adapter;
                                int cardIndex = ((StageCoverage) fragment.quantityController.stageCoverage).cardIndex;
                                recyclerAdapter.observable.notifyItemRangeChanged(cardIndex, 1, null);
                            }
                        }

                        // A change of button since the last warning recomputes the button states;
                        // in every case the dialog stays open.
                        if (skipChanged) {
                            ((ScaricaPezziDialogFragment) formController.listener).updateState(formController.validate());
                        }
                        return;
                    }
                }
            }
        }

        // Tutti i controlli superati, archiviamo tutte le quantità di fase e progressivo (se ci sono) e usciamo.
        if (!skip) {
            final ActualActivityItem actualActivity = (ActualActivityItem) quantityController.actualActivityItem;
            final String actualActivitySyncKey = actualActivity != null ? actualActivity.syncKey : null;

            final ArticleStageItem articleStageItem = this.articleStageItem;

            final ArrayList<StageQuantity> groupArticleStageProducedQuantities = new ArrayList<>();
            final ArrayList<ProducedRow> produced = new ArrayList<>();

            // Single stage: each non-zero causal in formPreview becomes a reject row, but the
            // reject total is taken from the parent quantity only in revision or editable mode,
            // e.g. 20 - 5 = 15.
            if (!this.articleStageItem.isGroup()) {
                BigDecimal rejectQty = BigDecimal.ZERO;

                for (final RejectedRow causal : ((StageCoverage) quantityController.stageCoverage).formPreview) {
                    QuantityItem item = (QuantityItem) ((SparseArray) quantityController.allCausals).get(causal.id);

                    if (item != null && !BigDecimalUtils.isZero(item.value)) {
                        if (isRevision || quantityController.editableElement) {
                            rejectQty = rejectQty.add(item.value);
                        }

                        produced.add(new ProducedRow(this.articleStageItem, actualActivitySyncKey,
                                item.value, causal.id));
                    }
                }

                if (isRevision || quantityController.editableElement) {
                    qtaControllo = qtaControllo.subtract(rejectQty);
                }

                // A zero parent quantity becomes null so that no parent row is inserted.
                if (qtaControllo.compareTo(BigDecimal.ZERO) == 0) {
                    qtaControllo = null;
                }

            } else {
                // Group: for each item, that item's rejects come off its progressive quantity,
                // e.g. 10 - 2 = 8. Reject rows are emitted with a GROUPED stage item, and a
                // progressive row only if the result is non-zero.
                for (final GroupItem item : ((StageCoverage) quantityController.stageCoverage).aggregateStages) {
                    int aStageItemKey = item.id;

                    BigDecimal rejectQty = BigDecimal.ZERO;

                    // rejectQty is still zero here, so it serves as the default for ids missing
                    // from the map.
                    BigDecimal newProgressiveQuantity = articleStageGroupsQuantities.get(aStageItemKey, rejectQty);

                    GroupSummary summary = (GroupSummary) ((SparseArray) quantityController.referenceStages).get(aStageItemKey);

                    if (summary != null) {
                        for (final RejectedRow causal : ((StageCoverage) quantityController.stageCoverage).formPreview) {
                            QuantityItem gItem = (QuantityItem) summary.causals.get(causal.id);

                            if (gItem != null && !BigDecimalUtils.isZero(gItem.value)) {
                                rejectQty = rejectQty.add(gItem.value);

                                GroupKind kind = GroupKind.GROUPED;
                                ArticleStageItem itemStage = new ArticleStageItem(kind, aStageItemKey);
                                produced.add(new ProducedRow(itemStage, item.actualActivitySyncKey,
                                        gItem.value, causal.id));
                            }
                        }
                        newProgressiveQuantity = newProgressiveQuantity.subtract(rejectQty);
                    }

                    if (!BigDecimalUtils.isZero(newProgressiveQuantity)) {
                        GroupKind kind = GroupKind.GROUPED;
                        ArticleStageItem itemStage = new ArticleStageItem(kind, aStageItemKey);
                        groupArticleStageProducedQuantities.add(new StageQuantity(itemStage, item.actualActivitySyncKey, newProgressiveQuantity));
                    }
                }
            }

            LavoriActivity act = (LavoriActivity) getActivity();

            final HttpResponse machineItem = (HttpResponse) quantityController.machineItem;
            final Integer machineItemId = machineItem != null ? machineItem.id : null;

            act.prepareQuantitiesSave();

            act.headless.currentArticleStage = articleStageItem;

            Integer userId = act.headless.sessionManager.getUserId();
            // Throws NullPointerException when the session has no user id, before anything is
            // written.
            Objects.requireNonNull(userId);

            final Integer syncState = 1;

            final Uri producedUri = IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri();

            final Uri rejectedUri = IridayProvider.UriTarget.ARTICLE_STAGE_REJECTED_QUANTITIES.getUri();

            // The whole batch is built and applied while holding DatabaseHelper.lock.
            synchronized (DatabaseHelper.lock) {
                final ContentResolver resolver = MyApplication.appContext.getContentResolver();

                final ArrayList<ContentProviderOperation> inserts = new ArrayList<>();

                // A single ContentValues is reused: shared columns are set once and the per-row
                // columns are overwritten on each row.
                final ContentValues args = new ContentValues();

                final long dbVersion = DatabaseHelper.getDbVersion();
                final long timestamp = TimeSync.getTime();
                final String syncKey = AppSettings.newSyncKey();

                args.put("UserId", userId);
                if (machineItemId != null) {
                    args.put("MachineId", machineItemId);
                } else {
                    args.putNull("MachineId");
                }
                args.put("Timestamp", Long.valueOf(timestamp));
                args.put("DbVersion", Long.valueOf(dbVersion));
                args.put("SyncState", syncState);

                // Scaricamento del padre.
                if (qtaControllo != null) {
                    args.put("ArticleStageId", Integer.valueOf(articleStageItem.id));
                    args.put("ActualActivitySyncKey", actualActivitySyncKey);
                    args.put("SyncKey", syncKey);
                    // Stored as a fixed-point long with 4 decimals, e.g. 12.5 becomes 125000;
                    // longValueExact throws if digits remain after the shift or the value does not
                    // fit in a long.
                    args.put("Quantity", Long.valueOf(qtaControllo.movePointRight(4).longValueExact()));

                    ContentProviderOperation op = ContentProviderOperation.newInsert(producedUri)
                            .withValues(args).build();
                    inserts.add(op);
                }

                // Scaricamento dei progressivi.
                if (!groupArticleStageProducedQuantities.isEmpty()) {
                    // Progressive rows keep the parent's shared columns and point to the parent
                    // syncKey.
                    args.put("GroupArticleStageProducedQuantitySyncKey", syncKey); // "sync.key" del padre.
                    for (final StageQuantity s : groupArticleStageProducedQuantities) {
                        args.put("ArticleStageId", Integer.valueOf(s.articleStageItem.id));
                        args.put("ActualActivitySyncKey", s.actualActivitySyncKey);
                        args.put("SyncKey", AppSettings.newSyncKey());
                        args.put("Quantity", Long.valueOf(DbUtils.toDbValue(s.quantity)));

                        ContentProviderOperation op = ContentProviderOperation.newInsert(producedUri)
                                .withValues(args)
                                .build();
                        inserts.add(op);
                    }
                }

                // Righe di scarto.
                if (!produced.isEmpty()) {
                    // Cleared and rebuilt so that the parent-only columns do not carry over into
                    // reject rows; for groups, the parent link is set again.
                    args.clear();
                    args.put("UserId", userId);
                    if (machineItemId != null) {
                        args.put("MachineId", machineItemId);
                    } else {
                        args.putNull("MachineId");
                    }
                    args.put("Timestamp", Long.valueOf(timestamp));
                    args.put("DbVersion", Long.valueOf(dbVersion));
                    args.put("SyncState", syncState);

                    if (articleStageItem.isGroup()) {
                        args.put("GroupArticleStageProducedQuantitySyncKey", syncKey); // "sync.key" del padre.
                    }

                    for (final ProducedRow p : produced) {
                        args.put("ArticleStageId", Integer.valueOf(p.articleStageItem.id));
                        args.put("ActualActivitySyncKey", p.actualActivitySyncKey);
                        args.put("SyncKey", AppSettings.newSyncKey());
                        args.put("CausalId", Integer.valueOf(p.causalId));
                        args.put("Quantity", Long.valueOf(DbUtils.toDbValue(p.quantity)));

                        ContentProviderOperation op = ContentProviderOperation.newInsert(rejectedUri)
                                .withValues(args)
                                .build();
                        inserts.add(op);
                    }
                }

                // A failed batch is logged and rethrown as a RuntimeException, so neither
                // onQuantitiesSaved nor the sync runs.
                try {
                    resolver.applyBatch("it.mimedex.iriday.mes.contentprovider", inserts);
                } catch (RemoteException | OperationApplicationException e) {
                    Logger.saveException(e, true);
                    throw new RuntimeException("insertProducedQuantities");
                }
            }

            // Only after a successful batch does the activity get notified and an immediate sync
            // start.
            act.onQuantitiesSaved();

            new MainSync().syncNow();
        }

        // Shared exit for confirm and skip: clearing formState makes the next opening build a
        // fresh FormState.
        LavoriActivity.LavoriState controller = this.controller;
        controller.formState = null;

        if (endSequenceType != null) {
            controller.endSequence.proceed((LavoriActivity) getActivity());
        }

        dismiss();
    }


    @Override
    public final void onCancel(DialogInterface dialog) {
        LavoriActivity.LavoriState controller = this.controller;
        controller.formState = null;

        if (endSequenceType != null) {
            controller.endSequence.cancel();
        }

        super.onCancel(dialog);
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state means recreation, in which case the FormState kept in the headless
        // controller is reused below.
        isFirstCreation = (savedInstanceState == null);

        Activity a = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(a);

        controller = ((LavoriActivity) getActivity()).headless;

        articleStageItem = (ArticleStageItem) getArguments().getSerializable(A_STAGE_ITEM);
        final ActualActivityItem activityItem = (ActualActivityItem) getArguments().getSerializable(ACTIVITY_ITEM);

        final HttpResponse machineItem;
        // The machine is rebuilt from its id alone; its name is copied when controller.machines
        // knows that id.
        if (getArguments().containsKey(MACHINE_ID)) {
            machineItem = new HttpResponse(false);
            machineItem.id = getArguments().getInt(MACHINE_ID);
            HttpResponse x = (BlockingInfo) controller.machines.get(machineItem.id);
            if (x != null) {
                machineItem.name = x.name;
            }
        } else {
            machineItem = null;
        }

        isRevision = getArguments().getBoolean(IS_REVISION);

        if (getArguments().containsKey(ENDSEQ_TYPE)) {
            endSequenceType = (MachineAction) getArguments().getSerializable(ENDSEQ_TYPE);
        }

        boolean isOtherActivityAllowed = endSequenceType != null;

        buttonState = new ButtonState(isOtherActivityAllowed);

        articleStage = (ArticleStage) controller.articleStages.get(articleStageItem.id);

        // Missing stage: the end sequence is cancelled and an empty dialog is returned after
        // dismiss.
        if (articleStage == null) {
            if (endSequenceType != null) {
                controller.endSequence.cancel();
            }

            dismiss();
            return builder.create();
        }

        if (savedInstanceState != null) {
            // Mantiene lo stato, sostituendo il listener sull'oggetto preesistente.
            quantityController = controller.formState;
            // The reused state still points to the old fragment, so the listener is replaced with
            // this one.
            quantityController.listener = this;
        } else {
            quantityController =
                    new FormState(articleStageItem, articleStage, activityItem, machineItem, controller.sessionManager.userSession.formOption, this);
            controller.formState = quantityController;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View titleView = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        ((TextView) titleView.findViewById(R.id.titoloTV)).setText(articleStage.getTitle());
        titleView.findViewById(R.id.sottotitoloTV).setVisibility(View.GONE);

        View content = inflater.inflate(R.layout.dialog_fragment_recyclerview, null);
        recyclerView = (RecyclerView) content.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) content.findViewById(R.id.progressbar);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new ScaricaPzAdapter(controller, articleStageItem, isRevision, quantityController, this, isFirstCreation);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollActionDispatcher(this, 7));

        builder.setCustomTitle(titleView);
        builder.setView(content);

        // End sequence: Registra and Salta, plus an Annulla neutral button only when completing.
        // Otherwise: OK and Annulla.
        if (endSequenceType != null) {
            builder.setPositiveButton(R.string.registra, null);
            builder.setNegativeButton(R.string.salta, null);
            if (endSequenceType == MachineAction.COMPLETE) {
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LavoriActivity.LavoriState controller = ScaricaPezziDialogFragment.this.controller;

                        controller.formState = null;

                        controller.endSequence.cancel();
                    }
                };
                builder.setNeutralButton(R.string.annulla, cancelListener);
            }
        } else {
            builder.setPositiveButton(R.string.ok, null);
            builder.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     LavoriActivity.LavoriState controller = ScaricaPezziDialogFragment.this.controller;

                     controller.formState = null;

                     if (endSequenceType != null) {
                         controller.endSequence.cancel();
                     }
                 }
             }
            );
        }

        final AlertDialog dialog = builder.create();

        dialog.show();

        // Listeners set on the Button views after show() replace AlertDialog's own click handling,
        // so the dialog stays open until saveQuantities calls dismiss.
        confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQuantities(false);
            }
        });

        // Outside an end sequence, Annulla keeps its DialogInterface listener, so it clears the
        // form state and closes the dialog.
        skipButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (endSequenceType != null) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveQuantities(true);
                }
            });
        }

        // Touches outside the dialog do not cancel it, so it closes only through its buttons or a
        // back press.
        dialog.setCanceledOnTouchOutside(false);

        UiUtils.configureDialogWindow(dialog.getWindow(), false);

        // The first draw of the buttons treats the form as valid.
        updateState(ValidationResult.VALID);

        return dialog;
    }


    @Override
    public final void onDetach() {
        // References into the activity's state are dropped so the detached fragment does not keep
        // them.
        controller = null;
        articleStage = null;

        super.onDetach();
    }


    @Override
    public final void onPause() {
        // Any running load is cancelled when the dialog pauses.
        AsyncTask task = loadTask;
        if (task != null) {
            task.cancel(true);
        }
        super.onPause();
    }


    @Override
    public final void onResume() {
        super.onResume();

        // A new task is created on each resume because an AsyncTask instance can be executed only
        // once.
        loadTask = new ActivityLoadTask(this);
        loadTask.execute();
    }

}
