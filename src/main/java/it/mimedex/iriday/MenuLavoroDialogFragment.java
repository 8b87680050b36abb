/*
 * Shows the work menu for one article stage and runs the command the user taps. onCreateDialog
 * reads the stage key, user id, topic and flags from the arguments. It builds an AlertDialog whose
 * rows come from a MenuCommandAdapter and whose click listener is this fragment. Each onResume
 * calls refreshContent, which looks the stage up again in the shared LavoriActivity state and
 * starts a CommandsLoadTask; onPause cancels that task. onClick uses the tapped row index to read
 * commandList, so that list must hold the commands in the order the adapter shows them. Each
 * command is passed on to a LavoriActivity method, another dialog or a local database change.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;
import it.mimedex.iriday.signature.SignatureActivity;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.EntityType;
import unnamed.ArticleInfo;
import unnamed.NavigationPath;
import unnamed.CancelClickListener;
import it.mimedex.iriday.ActivityState;
import unnamed.CompanyEnum;
import unnamed.DatabaseHelper;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.PackedStringReader;
import unnamed.ScreenConfigs;
import unnamed.StageDetails;
import unnamed.StageEntry;
import unnamed.TimeSync;

public class MenuLavoroDialogFragment extends RefreshableDialogFragment implements DialogInterface.OnClickListener
{
    /**
     * Commands the menu can offer. Five of them (NESSUN_COMANDO, DATI_INCONSISTENTI,
     * NOT_REOPENABLE, NON_AVVIABILE_MAX_USER_NR, AVVIABILE_SOLO_NON_PRESIDIATA) have no case in
     * onClick, so tapping them falls to default and does nothing.
     */
    public enum MenuCommand
    {
        NESSUN_COMANDO,
        DATI_INCONSISTENTI,
        AVVIA_SENZA_MACCHINA,
        AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA,
        AVVIA_PRESIDIATO_SU_MACCHINA_OCCUPATA,
        AVVIA_PRESIDIATO_MACCHINA_NON_DISPONIBILE,
        SELEZIONA_MACCHINA_PRESIDIATA,
        SELEZIONA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE,
        JOIN_SENZA_MACCHINA,
        JOIN_SU_STESSA_MACCHINA,
        JOIN_SU_ALTRA_MACCHINA,
        SELEZIONA_ALTRA_MACCHINA_PRESIDIATA,
        SELEZIONA_ALTRA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE,
        PAUSA_SENZA_MACCHINA,
        PAUSA_MACCHINA_SINGOLA,
        PAUSA_MACCHINE_MULTIPLE,
        STOP_SENZA_MACCHINA,
        STOP_MACCHINA_SINGOLA,
        STOP_MACCHINE_MULTIPLE,
        SCARICA_PEZZI_NESSUNA_ATTIVITA,
        SCARICA_PEZZI_ATTIVITA_SINGOLA,
        SCARICA_PEZZI_ATTIVITA_MULTIPLE,
        REVISIONA_PEZZI_NESSUNA_ATTIVITA,
        REVISIONA_PEZZI_ATTIVITA_SINGOLA,
        REVISIONA_PEZZI_ATTIVITA_MULTIPLE,
        COMPLETA,
        ANNULLA_RICHIESTA_COMPLETAMENTO,
        NOT_REOPENABLE,
        NON_AVVIABILE_MAX_USER_NR,
        AVVIABILE_SOLO_NON_PRESIDIATA,
        CONTROLLO_QUALITA,
        AVVIA_NON_PRESIDIATO_SU_MACCHINA_LIBERA,
        AVVIA_NON_PRESIDIATO_SU_MACCHINA_OCCUPATA,
        AVVIA_NON_PRESIDIATO_MACCHINA_NON_DISPONIBILE,
        SELEZIONA_MACCHINA_NON_PRESIDIATA,
        SELEZIONA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE,
        SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA,
        SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE,

        PAUSA_MACCHINA_SINGOLA_NON_PRESIDIATA,
        STOP_MACCHINA_SINGOLA_NON_PRESIDIATA,
        PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA,
        PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINE_MULTIPLE,
        PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA_NON_DISPONIBILE,
        PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINE_MULTIPLE_NESSUNA_DISPONIBILE,
        PASSA_A_MODALITA_PRESIDIATA_MACCHINA_SINGOLA,
        MODIFICA_NOTA_ATTIVITA_SINGOLA,
        MODIFICA_NOTA_ATTIVITA_MULTIPLE,
        SCARTA_COMPONENTI,
        STAMPA_ETICHETTE_PER_ARTICOLO,
        STAMPA_ETICHETTE_PER_FASE,
        PICKING_LIST_COMSUMO,
        PICKING_LIST_RESTITUZIONE,
        INVIA_PROGRAMMI_MACCHINA_SINGOLA,
        INVIA_PROGRAMMI_MACCHINE_MULTIPLE,
        QUESTIONARIO,
        TICKET,
        SIGNATURE,
        TEAM_MANAGEMENT_ATTIVITA_SINGOLA,
        TEAM_MANAGEMENT_ATTIVITA_MULTIPLE
    }

    public static final int defaultCode = 0;

    /**
     * Key of the stage the menu acts on, read from the "articleStageItemKey" argument; its id
     * selects the stage in lavoriState.articlesById.
     */
    public GroupKey articleStage;
    public EntityType topic;
    /**
     * Read from the "flags" argument and replaced by an empty set when absent, so it is never null
     * after onCreateDialog.
     */
    public HashSet flags;
	/**
	 * Looked up again on every refreshContent, so command handlers read the stage data as it was
	 * at the last resume.
	 */
	public ArticleStage articleStageData;
	/**
	 * Target machine for the attended start and join commands; otherMachineId is the target for
	 * the unattended start commands.
	 */
	public int machineId;
	public int userId;
	public int otherMachineId;
	/**
	 * Passed as is to the quiz activity by the QUESTIONARIO command.
	 */
	public Integer pendingMachineId;
	/**
	 * Its position field is read by INVIA_PROGRAMMI_MACCHINA_SINGOLA.
	 */
	public PackedStringReader pendingAction;
	public MenuCommandAdapter dialogHelper;
	public TextView titleView;
	/**
	 * Kept so that onPause can cancel the load that refreshContent started.
	 */
	public CommandsLoadTask loadTask;
	/**
	 * Indexed by the row position in onClick, so it must match the adapter rows one for one.
	 */
	public final ArrayList<MenuCommand> commandList = new ArrayList<>();

    static {
        DebugLog.makeLogTag("MenuLavoroDF");
    }
	public String machineName, otherMachineName, stageGuidelines, articleGuidelines;
	/**
	 * Shared activity state; onDetach sets it to null, which is why onClick checks it before
	 * restarting the timer.
	 */
	public LavoriActivity.LavoriState lavoriState;
	/**
	 * Copied into startControls of every start that startOperation builds; volatile so that a
	 * write from another thread is seen here.
	 */
	public volatile boolean sequenceFlag;


	/**
	 * Reloads the stage and its commands; onResume calls it each time the dialog comes back to the
	 * front.
	 */
	@Override
	public void refreshContent ()
	{
		articleStageData = (ArticleStage)lavoriState.articlesById.get(articleStage.id);

		// The stage may have left the shared map since the menu opened; then the menu closes
		// itself and the error is logged instead of showing stale commands.
		if (articleStageData == null)
		{
		    dismiss();

		    ErrorLogger.logError("ERRORE", "articleStage null", "it.mimedex.iriday.MenuLavoroDialogFragment", "refresh");
		}
        else
        {
            titleView.setText(articleStageData.getLabel());

            // A fresh task per refresh; the older one was already cancelled in onPause.
            loadTask = new CommandsLoadTask(this, articleStageData, lavoriState);

            loadTask.execute();
        }
	}


	/**
	 * Starts or joins work on the stage through LavoriActivity.startStartTask. The three arguments
	 * come from onClick: for example AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA passes (true, machineId,
	 * true), an unattended start passes false as the last argument, and AVVIA_SENZA_MACCHINA
	 * passes (false, null, true).
	 */
	public void startOperation (boolean xOperationFlag, Integer targetMachineId, boolean xStartFlag)
	{
		// The last argument is true only when the activity's articleData is
		// NavigationPath.MACHINE_BOUND.
		ArticleInfo articleInfo = new ArticleInfo(articleStage,
                articleStageData,
                xOperationFlag,
                targetMachineId,
                xStartFlag, userId,
                lavoriState.session.settings.enableActualActivityCustomId,
                lavoriState.articleData == NavigationPath.MACHINE_BOUND);

        ScreenConfigs screenConfigs = lavoriState.session.settings;
        ((ActivityState)articleInfo.state).startNoteCheck = screenConfigs.guidelinesOnActivityStart;
        ((ActivityState)articleInfo.state).articleGuidelines = null;
        ((ActivityState)articleInfo.state).stageGuidelines = null;
        ((ActivityState)articleInfo.state).startQCNoteCheck = screenConfigs.qualityControlsOnActivityStart;
        ((ActivityState)articleInfo.state).startControls = sequenceFlag;

        // The sign flag is forced to FALSE unless the stage is dirty and has stageType 0. For
        // example, isDirty true with stageType 0 leaves the flag as ArticleInfo set it, while
        // isDirty false sets it to FALSE.
        if (!articleStageData.isDirty || articleStageData.stageType != 0)
            ((ActivityState)articleInfo.state).sign = Boolean.FALSE;

		((LavoriActivity)getActivity()).startStartTask(articleInfo);
	}


	/**
	 * which is the row index from the adapter. Any tap first restarts the expiry timer, as long as
	 * the fragment is still attached to its state.
	 */
	@Override
	public void onClick (DialogInterface dialog, int which)
	{
		LavoriActivity.LavoriState lavoriState = this.lavoriState;

		if (lavoriState != null)
            lavoriState.restartExpiryTimer();

		switch (commandList.get(which))
		{
			// The machine is already known, so it is passed as the target of an attended start.
			case AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA:
			case AVVIA_PRESIDIATO_SU_MACCHINA_OCCUPATA:
			case JOIN_SU_STESSA_MACCHINA:
			case JOIN_SU_ALTRA_MACCHINA:
			    startOperation(true, machineId, true);
				break;

			// No target machine is passed, so the start task is left to choose one.
			case AVVIA_PRESIDIATO_MACCHINA_NON_DISPONIBILE:
			case SELEZIONA_MACCHINA_PRESIDIATA:
			case SELEZIONA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE:
			case SELEZIONA_ALTRA_MACCHINA_PRESIDIATA:
			case SELEZIONA_ALTRA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE:
                startOperation(true, null, true);
				break;

			// Work without a machine: there is neither a machine flag nor a target.
			case AVVIA_SENZA_MACCHINA:
            case JOIN_SENZA_MACCHINA:
                startOperation(false, null, true);
                break;

			// Unattended start on the machine held in otherMachineId.
			case AVVIA_NON_PRESIDIATO_SU_MACCHINA_LIBERA:
			case AVVIA_NON_PRESIDIATO_SU_MACCHINA_OCCUPATA:
                startOperation(true, otherMachineId, false);
				break;

			case AVVIA_NON_PRESIDIATO_MACCHINA_NON_DISPONIBILE:
			case SELEZIONA_MACCHINA_NON_PRESIDIATA:
			case SELEZIONA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE:
			case SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA:
			case SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE:
			    startOperation(true, null, false);
				break;

			// With one activity the first history entry is the one stopped; the multiple-machine
			// case passes null instead of an entry.
			case STOP_SENZA_MACCHINA:
			case STOP_MACCHINA_SINGOLA:
			    StageEntry historyEntry = (StageEntry)articleStageData.history.get(0);
                ((LavoriActivity)getActivity()).stopWork(articleStage, historyEntry, null);
				break;
			case STOP_MACCHINE_MULTIPLE:
                ((LavoriActivity)getActivity()).stopWork(articleStage, null, null);
				break;

			// Same rule as stop: the first history entry, or null when several machines are
			// involved.
			case PAUSA_SENZA_MACCHINA:
			case PAUSA_MACCHINA_SINGOLA:
                StageEntry pauseEntry = (StageEntry)articleStageData.history.get(0);
                ((LavoriActivity)getActivity()).pauseWork(articleStage, pauseEntry);
				break;

			case PAUSA_MACCHINE_MULTIPLE:
                ((LavoriActivity)getActivity()).pauseWork(articleStage, null);
				break;

			// For the unattended to attended switch, the entry comes from notes, not history.
			case PASSA_A_MODALITA_PRESIDIATA_MACCHINA_SINGOLA:
            StageEntry joinActivity = (StageEntry)articleStageData.notes.get(0);

                ((LavoriActivity)getActivity()).passToAttended(articleStage, joinActivity.workRecord, joinActivity.machineId);
				break;

			// These cases cannot name one machine, so the user first chooses one in the machine
			// selection dialog.
			case PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINE_MULTIPLE:
			case PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA_NON_DISPONIBILE:
			case PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINE_MULTIPLE_NESSUNA_DISPONIBILE:
                ((LavoriActivity)getActivity()).showSelectMachine(articleStage, SelectMachineDialogFragment.Reason.PASS_TO_NOT_SUPERVISED, false);
				break;

			// The first photos entry supplies the work record and the machine; false opens the
			// dialog in unload mode.
			case SCARICA_PEZZI_ATTIVITA_SINGOLA:
			    StageEntry photoEntry = (StageEntry)articleStageData.photos.get(0);
                ScaricaPezziDialog.showDialog(getActivity(), false, articleStage, photoEntry.workRecord, lavoriState.session.getUserId(), photoEntry.machineId, null);
				break;

            // Unload with no activity: the work record and the machine are both null.
            case SCARICA_PEZZI_NESSUNA_ATTIVITA:
                ScaricaPezziDialog.showDialog(getActivity(), false, articleStage, null, lavoriState.session.getUserId(), null, null);
                break;

            case SCARICA_PEZZI_ATTIVITA_MULTIPLE:
                ((LavoriActivity)getActivity()).showSelectMachine(articleStage, SelectMachineDialogFragment.Reason.SCARICO_PEZZI, false);
				break;

			// Same dialog as the unload commands, with the first boolean set to true for revision.
			case REVISIONA_PEZZI_ATTIVITA_SINGOLA:
			    StageEntry stageEntry = (StageEntry) articleStageData.photos.get(0);
                ScaricaPezziDialog.showDialog(getActivity(), true, articleStage, stageEntry.workRecord, lavoriState.session.getUserId(), stageEntry.machineId, null);
				break;

            case REVISIONA_PEZZI_NESSUNA_ATTIVITA:
                ScaricaPezziDialog.showDialog(getActivity(), true, articleStage, null, lavoriState.session.getUserId(), null, null);
                break;

            case REVISIONA_PEZZI_ATTIVITA_MULTIPLE:
                ((LavoriActivity)getActivity()).showSelectMachine(articleStage, SelectMachineDialogFragment.Reason.REVISIONE_PEZZI, false);
				break;

			case COMPLETA:
            ((LavoriActivity)getActivity()).completeArticleStage(articleStage);
				break;

            // Cancels the completion request. The progress view is shown and the stage key is
            // stored in the headless state before the local rows are changed.
            case ANNULLA_RICHIESTA_COMPLETAMENTO:
                LavoriActivity activity = ((LavoriActivity)getActivity());
                GroupKey articleStageKey = articleStage;
                activity.showProgress();
                activity.headless.stageKey = articleStageKey;
                int articleId = articleStageKey.id;
                // Each request deleted is recorded in tDeleted (its version taken under the lock, as other
                // writers do): the next sync tells the server (deletedArticleStageClosingRequests).
                synchronized (DatabaseHelper.lock) {
                    // One tombstone per request row. All of them share the single version taken
                    // just below, so two requests give two inserts with the same dbVersion.
                    ArrayList<ContentProviderOperation> deletedRequests = new ArrayList<>();
                    long dbVersion = DatabaseHelper.incrementActualDbVersion();
                    try (Cursor requests = MyApplication.appContext.getContentResolver().query(IridayProvider.UriTarget.ARTICLE_STAGE_REQUESTED_EVENTS.getUri(),
                            new String[]{"SyncKey"}, "ArticleStageId = ?", new String[]{Integer.toString(articleId)}, null)) {
                        while (requests.moveToNext()) deletedRequests.add(DbUtils.buildDeletedInsertOperation("tArticleStageRequestedEvents",
                                requests.getString(0), activity.headless.session.getUserId(), dbVersion, TimeSync.getTime()));
                    }
                    try {
                        // A failed batch is only logged, and the delete below still runs.
                        MyApplication.appContext.getContentResolver().applyBatch("it.mimedex.iriday.mes.contentprovider", deletedRequests);
                    } catch (RemoteException | OperationApplicationException e) {
                        ErrorLogger.saveException(e, true);
                    }
                }
                // Removes the request rows for this stage whether or not the tombstone batch
                // succeeded.
                MyApplication.appContext.getContentResolver().delete(
                        IridayProvider.UriTarget.ARTICLE_STAGE_REQUESTED_EVENTS.getUri(),
                        "ArticleStageId = " + articleId, null);
                // The state is saved before the sync starts, so the sync sees the stored progress
                // state.
                activity.persistState();
                new MainSync().syncNow();
                break;

			// Opens the quality check with null in the place where the start sequence passes
			// SequenceType.START.
			case CONTROLLO_QUALITA:
				LavoriActivity activity1 = ((LavoriActivity)getActivity());
                GroupKey articleStageKey1 = articleStage;
                QualityCheckDialogFragment.newInstance(activity1,
                        activity1.headless.session.getUserId(),
                        articleStageKey1, null, false);
				break;

			// Unattended single-machine pause and stop both act on the first notes entry.
			case PAUSA_MACCHINA_SINGOLA_NON_PRESIDIATA:
			    StageEntry essentialStageEntry = (StageEntry)articleStageData.notes.get(0);
                ((LavoriActivity)getActivity()).pauseWork(articleStage, essentialStageEntry);
				break;

			case STOP_MACCHINA_SINGOLA_NON_PRESIDIATA:
			    StageEntry stageEntry2 = (StageEntry)articleStageData.notes.get(0);
                ((LavoriActivity)getActivity()).stopWork(articleStage, stageEntry2, null);
				break;

			// The entry for the switch to unattended mode comes from tasks.
			case PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA:
			    StageEntry stageEntry3 = (StageEntry)articleStageData.tasks.get(0);
                ((LavoriActivity)getActivity()).passToUnattended(articleStage, stageEntry3.workRecord, stageEntry3.machineId);
				break;

			// Team management for one activity uses the work record of the first history entry.
			case TEAM_MANAGEMENT_ATTIVITA_SINGOLA:
                ((LavoriActivity)getActivity()).openTeamManagement(articleStage, ((StageEntry)articleStageData.history.get(0)).workRecord);
				break;

			case TEAM_MANAGEMENT_ATTIVITA_MULTIPLE:
                ((LavoriActivity)getActivity()).showSelectMachine(articleStage, SelectMachineDialogFragment.Reason.TEAM_MANAGEMENT, false);
				break;

            case MODIFICA_NOTA_ATTIVITA_SINGOLA:
                // Supervised stages keep their activities in history, other stages in notes; an
                // empty list makes the command do nothing.
                ArrayList<StageEntry> notes =
                        articleStageData.hasSupervision ? articleStageData.history : articleStageData.notes;

                if (notes.size() > 0)
                    ModificaNotaDialogFragment.showNoteDialog((LavoriActivity)getActivity(), articleStage, notes.get(0).workRecord);
                break;

            case MODIFICA_NOTA_ATTIVITA_MULTIPLE:
                ((LavoriActivity)getActivity()).showSelectMachine(articleStage, SelectMachineDialogFragment.Reason.MODIFICA_NOTE, false);
                break;

            // Passes the stage key and the session user to the rejected-components dialog through
            // its arguments.
            case SCARTA_COMPONENTI:
                Activity activity2 = getActivity();
                GroupKey articleStageKey2 = articleStage;
                int userId = lavoriState.session.getUserId();
                ComponentsRejectedDialogFragment fragment = new ComponentsRejectedDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("articleStageItemKey", articleStageKey2);
                bundle.putInt("userId", userId);

                fragment.setArguments(bundle);
                fragment.show(activity2.getFragmentManager(), "CompRejectedDF");
                break;

            // The article variant passes the article id from stageInfo along with the sequence;
            // the per-stage variant passes only the sequence.
            case STAMPA_ETICHETTE_PER_ARTICOLO:
                ((LavoriActivity)getActivity()).openPrintArticle(articleStageData.stageInfo.articleId, articleStageData.sequence, null);
                break;

            case STAMPA_ETICHETTE_PER_FASE:
                ((LavoriActivity)getActivity()).openPrintArticleStage(articleStageData.sequence, null);
                break;

            case PICKING_LIST_COMSUMO:
                ((LavoriActivity)getActivity()).openPickingList(PickingListDialog.PickingListType.PICKING, articleStage);
                break;

            case PICKING_LIST_RESTITUZIONE:
                ((LavoriActivity)getActivity()).openPickingList(PickingListDialog.PickingListType.RETURN, articleStage);
                break;

            case INVIA_PROGRAMMI_MACCHINA_SINGOLA:
                ((LavoriActivity)getActivity()).openSendProgramsActivity(articleStageData.sequence, pendingAction.position);
                break;

            // The dialog receives the stage key and the stage's quantity value under the name
            // "machineScopeId". It is stored as the activity's current dialog.
            case INVIA_PROGRAMMI_MACCHINE_MULTIPLE:
                LavoriActivity activity3 = ((LavoriActivity)getActivity());
                GroupKey articleStageKey3 = articleStage;
                int machineScopeId = articleStageData.quantity;
                SelectIntegratedMachineDialog sendProgramsDialog = new SelectIntegratedMachineDialog();

                Bundle sendProgramsArguments = new Bundle();
                sendProgramsArguments.putSerializable("articleStageItemKey", articleStageKey3);
                sendProgramsArguments.putInt("machineScopeId", machineScopeId);

                sendProgramsDialog.setArguments(sendProgramsArguments);
                sendProgramsDialog.show(activity3.getFragmentManager(), "SelezionaMachineForSendProgramsDialogFragment");
                activity3.currentDialog = sendProgramsDialog;
                break;

            case QUESTIONARIO:
                ((LavoriActivity)getActivity()).openQuizActivity(pendingMachineId, articleStageData.position);
                break;

            // Re-reads the stage from the activity state; if it is missing, no ticket is opened.
            case TICKET:
                LavoriActivity ticketActivity = ((LavoriActivity)getActivity());
                GroupKey ticketStageKey = articleStage;
                ArticleStage ticketStage = (ArticleStage)ticketActivity.headless.articlesById.get(ticketStageKey.id);

                if (ticketStage != null)
                {
                    boolean splitTitle;
                    boolean extendedTitle;

                    // Two company settings put the description in the ticket title, and one of
                    // them also asks for the extended text. Every other company keeps the title
                    // null and sends the description.
                    if (CompanyEnum.MONTANELLI3.isThisCompany())
                    {
                        splitTitle = true;
                        extendedTitle = false;
                    }
                    else if (CompanyEnum.BASEL.isThisCompany())
                    {
                        splitTitle = true;
                        extendedTitle = true;
                    }
                    else
                    {
                        splitTitle = false;
                        extendedTitle = false;
                    }

                    // The second argument is the opposite of splitTitle, so the text is built one
                    // way when it serves as the title and the other way when it serves as the
                    // body.
                    String description = ticketActivity.describeArticleStage(ticketStageKey, splitTitle, !splitTitle, extendedTitle);
                    boolean truncated = false;

                    // the title holds at most 255 characters; when cut, the full text goes in the description
                    if (splitTitle && description.length() > 255)
                    {
                        description = description.substring(0, 255);
                        truncated = true;
                    }

                    // With the title split, a 300-character text gives a 255-character title and a
                    // description rebuilt in full. A 200-character text becomes the title and the
                    // description is null.
                    String title = splitTitle ? description : null;

                    if (splitTitle)
                        description = truncated ? ticketActivity.describeArticleStage(ticketStageKey, false, true, false) : null;

                    StageDetails stageDetails = ticketStage.stageInfo;
                    Integer itemId = null;
                    Integer lotId = null;

                    // Without stageInfo, both itemId and lotId stay null. lotId (the production
                    // order id) is also null when there is no production order.
                    if (stageDetails != null)
                    {
                        itemId = stageDetails.articleId;
                        // The production order id is unboxed only when a production order is
                        // present.
                        lotId = ticketStage.stageInfo.productionOrder != null ? Integer.valueOf(ticketStage.stageInfo.productionOrder.productionOrderId) : null;
                    }

                    ticketActivity.openTickets(true, title, description, ticketStage.sequence, itemId, lotId);
                }
                break;

            // Stops the expiry timer before the signature screen opens. The screen gets the stage
            // description, the stage sequence and the user's first and last name joined.
            case SIGNATURE:
                LavoriActivity signatureActivity = (LavoriActivity)getActivity();
                LavoriActivity.LavoriState lavoriState2 = signatureActivity.headless;
                String ticketText = signatureActivity.buildDescription(articleStageData, true, false, false, false);
                lavoriState2.cancelExpiry();
                int positionInSequence = articleStageData.sequence;
                UserInfo attendanceStatus = lavoriState2.session.user;

                SignatureActivity.start(signatureActivity, 6, positionInSequence, null, ticketText,
                        UiUtils.joinNonEmpty(attendanceStatus.firstName, attendanceStatus.lastName, true), true, lavoriState2.getSignatureOptions());
                break;

            default:
                break;
		}
	}


	/**
	 * Builds the dialog shell. The rows are filled later through the adapter, after refreshContent
	 * has run its load.
	 */
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState)
	{
		lavoriState = ((LavoriActivity)getActivity()).headless;

		Bundle bundle = getArguments();

		userId = bundle.getInt("userId");
		articleStage = (GroupKey)bundle.getSerializable("articleStageItemKey");
		topic = (EntityType)bundle.getSerializable("topic");
        // flags is a raw HashSet; a missing argument becomes an empty set, so later reads need no
        // null check.
        flags = (HashSet)bundle.getSerializable("flags");

        if (flags == null)
            flags = new HashSet();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The custom title view is kept so that refreshContent can set the stage label after every
		// reload.
		titleView = (TextView)getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_title, null);

		dialogHelper = new MenuCommandAdapter(this, getActivity());
		builder.setCustomTitle(titleView);
		builder.setAdapter(dialogHelper, this);

		// Cancel is handled by CancelClickListener with this fragment and code 6, not by this
		// class's onClick.
		builder.setNegativeButton(R.string.annulla, new CancelClickListener(this, (byte)6));

		AlertDialog dialog = builder.create();

		// Touches outside the dialog do not close it, so only a row or the cancel button ends the
		// menu; the list scrollbar stays visible.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getListView().setScrollbarFadingEnabled(false);

		return dialog;
	}


	@Override
	public void onDetach ()
	{
		// Drops the link to the activity state so the fragment does not keep it after detaching.
		lavoriState = null;
		super.onDetach();
	}


	@Override
	public void onPause ()
	{
		// Stops a running command load so it does not finish while the dialog is paused; onResume
		// starts a new one.
		if (loadTask != null)
		    loadTask.cancel(true);

		super.onPause();
	}


	@Override
	public void onResume ()
	{
		super.onResume();
		refreshContent();
	}
}
