/*
 * Shows the command menu for one article stage as a list dialog and carries out the command the
 * operator picks. onCreateDialog reads the user id, ArticleStageItem, topic and flags from the
 * arguments and uses a MenuCommandAdapter as the list. Each onResume calls refresh, which looks
 * the stage up in the activity's shared LavoriState, sets the title and starts a StageCommandsTask
 * for it; onPause cancels that task. onClick maps the clicked row, through the commands list, to
 * an action: starting or joining work through sendCommand, or handing off to LavoriActivity
 * methods and other dialogs for pause, stop, unloading, notes, tickets, labels and picking lists.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;
import it.mimedex.iriday.signature.SignatureActivity;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ActivityCommand;
import unnamed.ArticleStageItem;
import unnamed.CompanyEnum;
import unnamed.DebugLog;
import unnamed.EntityType;
import unnamed.FixedClickListener;
import unnamed.HttpResponse;
import unnamed.IndexedEntry;
import unnamed.MainSync;
import unnamed.NameUtils;
import unnamed.NavigationPath;
import unnamed.ObserverSet;
import unnamed.Strings;
import it.mimedex.iriday.UserInfo;
import unnamed.UserSession;

public class MenuLavoroDialog extends RefreshableDialogFragment implements
        DialogInterface.OnClickListener {
    /**
     * Each menu row is one of these values. Informational values such as DATI_INCONSISTENTI,
     * NOT_REOPENABLE or NON_AVVIABILE_MAX_USER_NR do nothing in onClick. The PRESIDIATO and
     * NON_PRESIDIATO variants choose between the supervised and unsupervised entry lists, and set
     * the invert flag passed to sendCommand.
     */
    public static enum MenuCommand{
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
        TEAM_MANAGEMENT_ATTIVITA_MULTIPLE,
    }
    
    /**
     * Holds the menu rows in order. onClick looks up the clicked position in this list, so it must
     * line up with the rows itemAdapter shows.
     */
    public final ArrayList<MenuCommand> commands =
            new ArrayList<MenuCommand>();
    /**
     * Machine used by the supervised start and join commands; unsupervisedMachineId has the same
     * role for the unsupervised starts.
     */
    public int lastMachineId;
    public String supervisedMachineName;
    public int unsupervisedMachineId;
    public String unsupervisedMachineName;
    public String infoText;
    public String detailText;
    
    static {
        DebugLog.makeLogTag("MenuLavoroDF");
    }

    public static final int DEFAULT_REQUEST = 0;

    /**
     * Shared state of the host LavoriActivity; onDetach sets it to null.
     */
    public LavoriActivity.LavoriState lavoriContext;
    public int userId;
    public TextView titleView;
    public MenuCommandAdapter itemAdapter;

    /**
     * The load started by the latest refresh, kept so that onPause can cancel it.
     */
    public StageCommandsTask loadTask;

    public ArticleStageItem articleStageItem;
    /**
     * Resolved by refresh from lavoriContext. onClick uses this copy, except in the TICKET case,
     * which looks the stage up again.
     */
    public ArticleStage articleStage;
    

    /**
     * Never null after onCreateDialog, because an absent argument becomes an empty set.
     */
    public HashSet flags;
    public EntityType topic;
    
    /**
     * Passed to openQuestionnaire for the QUESTIONARIO command.
     */
    public Integer cachedId;
    /**
     * Its id is the target machine for INVIA_PROGRAMMI_MACCHINA_SINGOLA.
     */
    public HttpResponse menuHelper;
    /**
     * Copied into each command's preparaAttivitaPassoComandoAttore. It is volatile, so a value
     * written on another thread is seen by sendCommand.
     */
    public volatile boolean ready;

    @Override
    public void refresh(){
        // The stage can disappear from the shared map between openings; the dialog then closes and
        // the event is logged, instead of showing a stale menu.
        articleStage = lavoriContext.articleStages.get(articleStageItem.id);

        if(articleStage==null){
            dismiss();
            ErrorLogger.logError("ERRORE", "articleStage null", "it.mimedex.iriday.MenuLavoroDialogFragment", "refresh");
            return;
        }
        
        titleView.setText(articleStage.getDisplayName());

        // A new task is created on every refresh; the previous one is not reused.
        loadTask=new StageCommandsTask(this, articleStage, lavoriContext);
        loadTask.execute();
    }
    
    /**
     * hasMachineId false starts without a machine. true with a null machineId is what the
     * selection and not-available commands send. true with an id targets that machine. onClick
     * passes invert true for the supervised commands and false for the unsupervised ones.
     */
    public void sendCommand(boolean hasMachineId, Integer machineId, boolean invert){
        // Bundles the stage, the machine choice, the user, the session's org unit and whether
        // navigation is machine-bound into one command object.
        ObserverSet observer = new ObserverSet(
                articleStageItem,
                articleStage,
                hasMachineId,
                machineId,
                invert,
                userId,
                lavoriContext.login.userSession.orgUnitId,
                lavoriContext.navigationPath==NavigationPath.MACHINE_BOUND);
        
        UserSession currentUserSession = lavoriContext.login.userSession;
        
        ((ActivityCommand)observer.command).setSettings(
                currentUserSession.settings,
                null,
                null);

        ((ActivityCommand)observer.command).mobileUtilizzazionePersonale = currentUserSession.utilizzazionePersonale;
        ((ActivityCommand)observer.command).preparaAttivitaPassoComandoAttore = ready;

        // resetOmologa is forced off when the stage needs no omologa or already has a nonzero
        // count. For example, omologaRequired true with omologaCount 0 keeps the value ObserverSet
        // set, while a count of 2 sets it to false.
        if(articleStage.omologaRequired==false || articleStage.omologaCount!=0)
            ((ActivityCommand)observer.command).resetOmologa = false;

        ((LavoriActivity)getActivity()).executeCommand(observer);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // lavoriContext is null after onDetach, so the interaction is reported only while the
        // fragment is attached.
        if(lavoriContext!=null)
            lavoriContext.notifyInteraction();
        
        // which is the clicked list position; commands.get(which) turns it into the command.
        switch(commands.get(which)){
        case NESSUN_COMANDO:
            break;

        case CONTROLLO_QUALITA:{
            LavoriActivity activity=(LavoriActivity)getActivity();
            QuestionarioDialogFragment.newInstance(activity, activity.headless.login.getUserId(), articleStageItem, null, false);
            }break;
        // Opens the machine picker for sending programs, limited by the stage's machineScopeId,
        // and stores it on the activity as sendProgramsDialog.
        case INVIA_PROGRAMMI_MACCHINE_MULTIPLE:{
            LavoriActivity activity=(LavoriActivity)getActivity();
            ArticleStageItem articleStageItem=this.articleStageItem;
            int machineScopeId=articleStage.machineScopeId;

            SelezionaMachineForSendProgramsDialogFragment dialogFragment =
                    new SelezionaMachineForSendProgramsDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("articleStageItemKey", articleStageItem);
            args.putInt("machineScopeId", machineScopeId);
            dialogFragment.setArguments(args);
            dialogFragment.show(activity.getFragmentManager(),
                    "SelezionaMachineForSendProgramsDialogFragment");
            activity.sendProgramsDialog = dialogFragment;
            }break;
        case SIGNATURE:{
            LavoriActivity activity=(LavoriActivity)getActivity();
            ArticleStage articleStage=this.articleStage;
            String text=activity.buildSignatureText(articleStage, true, false, false, false);
            // Updates are suspended just before the signature screen opens, after the signature
            // text has been built from the stage.
            activity.headless.suspendUpdates();
            UserInfo userInfo=activity.headless.login.userInfo;
            SignatureActivity.start(activity, 6, articleStage.stageId, null, text,
                    NameUtils.join(userInfo.firstName, userInfo.lastName, true),
                    true, activity.headless.getSignatureOptions());
            }break;

        case TEAM_MANAGEMENT_ATTIVITA_SINGOLA:{
            LavoriActivity activity=(LavoriActivity)getActivity();
            // Takes the first supervised entry. get(0) throws on an empty list, so this command,
            // like the other single-entry commands below, needs at least one entry.
            IndexedEntry indexedEntry=articleStage.supervisedEntries.get(0);
            activity.manageTeam(articleStageItem, indexedEntry.item);
            }break;
        case TEAM_MANAGEMENT_ATTIVITA_MULTIPLE:{
            LavoriActivity activity=(LavoriActivity)getActivity();
            activity.showActivitySelection(articleStageItem, ActivitySelectionDialog.MachineSelectionReason.TEAM_MANAGEMENT, false);
            }break;

        case DATI_INCONSISTENTI:
            break;
            
        // Unsupervised start on a known machine: the id comes from unsupervisedMachineId and
        // invert is false.
        case AVVIA_NON_PRESIDIATO_SU_MACCHINA_LIBERA:
        case AVVIA_NON_PRESIDIATO_SU_MACCHINA_OCCUPATA:
            sendCommand(true, unsupervisedMachineId, false);
            break;
        // No usable machine id, so the command goes out with hasMachineId true and machineId null.
        case AVVIA_NON_PRESIDIATO_MACCHINA_NON_DISPONIBILE:
        case SELEZIONA_MACCHINA_NON_PRESIDIATA:
        case SELEZIONA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE:
        case SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA:
        case SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE:
            sendCommand(true, null, false);
            break;
        // Single-machine commands act on the first entry of the list that matches their mode.
        case PAUSA_MACCHINA_SINGOLA_NON_PRESIDIATA:{
            IndexedEntry indexedEntry=articleStage.unsupervisedEntries.get(0);
            ((LavoriActivity)getActivity()).pauseActivity(articleStageItem, indexedEntry);
            }break;
        case STOP_MACCHINA_SINGOLA_NON_PRESIDIATA:{
            IndexedEntry indexedEntry=articleStage.unsupervisedEntries.get(0);
            ((LavoriActivity)getActivity()).stopActivity(articleStageItem, indexedEntry, null);
            }break;
        // The multiple-machine variants pass a null entry instead of choosing one.
        case PAUSA_MACCHINE_MULTIPLE:
            ((LavoriActivity)getActivity()).pauseActivity(articleStageItem, null);
            break;
        case STOP_MACCHINE_MULTIPLE:
            ((LavoriActivity)getActivity()).stopActivity(articleStageItem, null, null);
            break;

        case AVVIABILE_SOLO_NON_PRESIDIATA:
        case NOT_REOPENABLE:
        case NON_AVVIABILE_MAX_USER_NR:
            break;

        // Supervised start or join on lastMachineId with invert true; the same call serves a free
        // machine, an occupied machine or another machine.
        case AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA:
        case AVVIA_PRESIDIATO_SU_MACCHINA_OCCUPATA:
        case JOIN_SU_STESSA_MACCHINA:
        case JOIN_SU_ALTRA_MACCHINA:
            sendCommand(true, lastMachineId, true);
            break;
        // Without a machine, hasMachineId is false and machineId is null.
        case AVVIA_SENZA_MACCHINA:
        case JOIN_SENZA_MACCHINA:
            sendCommand(false, null, true);
            break;
        case PAUSA_SENZA_MACCHINA:
        case PAUSA_MACCHINA_SINGOLA:{
            IndexedEntry indexedEntry=articleStage.supervisedEntries.get(0);
            ((LavoriActivity)getActivity()).pauseActivity(articleStageItem, indexedEntry);
            }break;
        case STOP_SENZA_MACCHINA:
        case STOP_MACCHINA_SINGOLA:{
            IndexedEntry indexedEntry=articleStage.supervisedEntries.get(0);
            ((LavoriActivity)getActivity()).stopActivity(articleStageItem, indexedEntry, null);
            }break;
            
        case AVVIA_PRESIDIATO_MACCHINA_NON_DISPONIBILE:
        case SELEZIONA_MACCHINA_PRESIDIATA:
        case SELEZIONA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE:
        case SELEZIONA_ALTRA_MACCHINA_PRESIDIATA:
        case SELEZIONA_ALTRA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE:
            sendCommand(true, null, true);
            break;
            
        case SCARICA_PEZZI_ATTIVITA_MULTIPLE:
            ((LavoriActivity)getActivity()).showActivitySelection(articleStageItem, ActivitySelectionDialog.MachineSelectionReason.SCARICO_PEZZI, false);
            break;
        case REVISIONA_PEZZI_ATTIVITA_MULTIPLE:
            ((LavoriActivity)getActivity()).showActivitySelection(articleStageItem, ActivitySelectionDialog.MachineSelectionReason.REVISIONE_PEZZI, false);
            break;
        // The second argument of ScaricaPezziDialogFragment is false for unloading and true for
        // revision. The single-activity variants add the item and index of the first unload entry;
        // the no-activity variants pass null for both.
        case SCARICA_PEZZI_NESSUNA_ATTIVITA:
            ScaricaPezziDialogFragment.newInstance(getActivity(), false, articleStageItem, null, lavoriContext.login.getUserId(), null, null);
            break;
        case SCARICA_PEZZI_ATTIVITA_SINGOLA:
            ScaricaPezziDialogFragment.newInstance(getActivity(), false, articleStageItem, articleStage.unloadEntries.get(0).item, lavoriContext.login.getUserId(), articleStage.unloadEntries.get(0).index, null);
            break;
        case REVISIONA_PEZZI_NESSUNA_ATTIVITA:
            ScaricaPezziDialogFragment.newInstance(getActivity(), true, articleStageItem, null, lavoriContext.login.getUserId(), null, null);
            break;
            
        case REVISIONA_PEZZI_ATTIVITA_SINGOLA:
            ScaricaPezziDialogFragment.newInstance(getActivity(), true, articleStageItem, articleStage.unloadEntries.get(0).item, lavoriContext.login.getUserId(), articleStage.unloadEntries.get(0).index, null);
            break;

        case COMPLETA:
            ((LavoriActivity)getActivity()).completeArticleStage(articleStageItem);
            break;

        // Withdraws a completion request: marks the stage as pending in the shared state, deletes
        // its requested-event rows, then refreshes the list and starts a sync.
        case ANNULLA_RICHIESTA_COMPLETAMENTO:{
            LavoriActivity activity=(LavoriActivity)getActivity();
            ArticleStageItem articleStageItem=this.articleStageItem;

            activity.prepareUpdate();
            activity.headless.pendingArticleStageItem = articleStageItem;
            
            final int articleStageId=articleStageItem.id;
            
            ContentResolver resolver = MyApplication.appContext.getContentResolver();
            
            // The selection is built from this prefix and the stage id, with no selection
            // arguments, so the requested-event rows of this stage are removed.
            String ARTSTAG_REQEVT_DEL_STAG_CTN_TL = "ArticleStageId = ";

            resolver.delete(IridayProvider.UriTarget.ARTICLE_STAGE_REQUESTED_EVENTS.getUri(),
                    Strings.concatInt(ARTSTAG_REQEVT_DEL_STAG_CTN_TL, articleStageId),
                    null);
            
            activity.refreshList();
            new MainSync().syncNow();
            }break;
            
        case QUESTIONARIO:
            ((LavoriActivity)getActivity()).openQuestionnaire(cachedId, articleStage.questionnaire);
            break;
        // The stage is read again from the shared state, and no ticket is opened if it is gone.
        case TICKET:{
            LavoriActivity activity = (LavoriActivity)getActivity();
            ArticleStageItem articleStageItem = this.articleStageItem;

            ArticleStage articleStage =
                    activity.headless.articleStages.get(articleStageItem.id);

            if(articleStage==null)
                break;

            boolean execFlag;
            boolean movFlag;
            
            // Two company settings request an execution message, and one of them also requests
            // movement details. Every other company gets only a transfer message.
            if(CompanyEnum.MONTANELLI3.isThisCompany()){
                execFlag = true;
                movFlag = false;
            }else if(CompanyEnum.BASEL.isThisCompany()){
                execFlag = true;
                movFlag = true;
            }else{
                execFlag = false;
                movFlag = false;
            }

            // The second flag is always the opposite of the first, so the text is built either for
            // execution or for transfer.
            String message = activity.buildTicketText(
                    articleStageItem,
                    execFlag,
                    !execFlag,
                    movFlag);
            
            String executionMessage = null;
            String transferMessage = null;

            boolean requiresSplit;

            // Execution text is capped at 255 characters, and a separate transfer text is built
            // only when the text had to be cut. For example, a 300-character message keeps its
            // first 255 characters as executionMessage and gets a transferMessage, while a
            // 200-character one leaves transferMessage null.
            if(execFlag){
                if((requiresSplit = (message.length()>255)))
                    message = message.substring(0, 255);

                executionMessage = message;

                if(requiresSplit){
                    transferMessage = activity.buildTicketText(
                            articleStageItem, false, true, false);
                }
            }else{
                // Otherwise the whole text becomes transferMessage and executionMessage stays
                // null.
                transferMessage = message;
            }

            // The article id and detail id fall back to null when the stage has no article or the
            // article has no detail.
            activity.openTicket(true, executionMessage, transferMessage, articleStage.stageId,
                    articleStage.article!=null ? articleStage.article.id : null,
                            articleStage.article!=null && articleStage.article.detail!=null ? articleStage.article.detail.id : null);
            }break;
            
        case MODIFICA_NOTA_ATTIVITA_SINGOLA:{
            LavoriActivity activity = (LavoriActivity)getActivity();
            ArticleStageItem articleStageItem = this.articleStageItem;
            
            // Edits the note on the first supervised entry of a supervised stage, otherwise on the
            // first unsupervised entry; an empty list does nothing.
            ArrayList<IndexedEntry> list =
                    articleStage.supervised ? articleStage.supervisedEntries : articleStage.unsupervisedEntries;

                if(list.size()>0)
                    activity.editNote(articleStageItem, list.get(0).item, list.get(0).index);
            }break;
            
        case MODIFICA_NOTA_ATTIVITA_MULTIPLE:
            ((LavoriActivity)getActivity()).showActivitySelection(articleStageItem, ActivitySelectionDialog.MachineSelectionReason.MODIFICA_NOTE, false);
            break;
            
        case INVIA_PROGRAMMI_MACCHINA_SINGOLA:
            ((LavoriActivity)getActivity()).sendProgramsToMachine(articleStage.stageId, menuHelper.id);
            break;

        // Switching to unsupervised uses unsupervisableEntries, and switching back uses
        // unsupervisedEntries; both act on the first entry.
        case PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA:{
            IndexedEntry indexedEntry=articleStage.unsupervisableEntries.get(0);
            ((LavoriActivity)getActivity()).passToUnsupervised(articleStageItem, indexedEntry.item, indexedEntry.index);
            }break;
        case PASSA_A_MODALITA_PRESIDIATA_MACCHINA_SINGOLA:{
            IndexedEntry indexedEntry=articleStage.unsupervisedEntries.get(0);
            ((LavoriActivity)getActivity()).passToSupervised(articleStageItem, indexedEntry.item, indexedEntry.index);
            }break;
        // With multiple machines, or with none available, the switch goes through activity
        // selection instead.
        case PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINE_MULTIPLE:
        case PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA_NON_DISPONIBILE:
        case PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINE_MULTIPLE_NESSUNA_DISPONIBILE:
            ((LavoriActivity)getActivity()).showActivitySelection(articleStageItem, ActivitySelectionDialog.MachineSelectionReason.PASS_TO_NOT_SUPERVISED, false);
            break;
            
        // Component rejection opens its own fragment, given the stage item and the logged-in
        // user's id.
        case SCARTA_COMPONENTI:{
            ComponentsRejectedDialogFragment dialogFragment =
                    new ComponentsRejectedDialogFragment();
            Activity activity = getActivity();
            ArticleStageItem articleStageItem = this.articleStageItem;
            int userId = lavoriContext.login.getUserId();

            Bundle args = new Bundle();
            args.putSerializable(
                    "articleStageItemKey",
                    articleStageItem);
            args.putInt("userId", userId);
            dialogFragment.setArguments(args);
            dialogFragment.show(activity.getFragmentManager(),
                    "CompRejectedDF");
            }break;
            
        // Article labels need articleStage.article, whereas stage labels use only the stage id.
        case STAMPA_ETICHETTE_PER_ARTICOLO:{
            LavoriActivity activity=(LavoriActivity)getActivity();

            activity.printArticleLabels(articleStage.article.id, articleStage.stageId, null);
            }break;

        case STAMPA_ETICHETTE_PER_FASE:{
            LavoriActivity activity=(LavoriActivity)getActivity();

            activity.printStageLabels(articleStage.stageId, null);
            }break;
            
        case PICKING_LIST_COMSUMO:
            ((LavoriActivity)getActivity()).openPickingList(PickingList.OperationType.PICKING, articleStageItem);
            break;
            
        case PICKING_LIST_RESTITUZIONE:
            ((LavoriActivity)getActivity()).openPickingList(PickingList.OperationType.RETURN, articleStageItem);
            break;
        } 
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Set first, because refresh and onClick both depend on it.
        lavoriContext=((LavoriActivity)getActivity()).headless;
        
        userId=getArguments().getInt("userId");
                
        articleStageItem=(ArticleStageItem)getArguments().getSerializable(
                "articleStageItemKey");
        
        topic=(EntityType)getArguments().getSerializable("topic");
        
        flags=(HashSet)getArguments().getSerializable("flags");
        if(flags==null)
            flags=new HashSet();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        titleView=(TextView)getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_fragment_title, null);

        itemAdapter = new MenuCommandAdapter(this, getActivity());

        builder.setCustomTitle(titleView);
        // The dialog itself listens for row clicks, so onClick receives the adapter position.
        builder.setAdapter(itemAdapter, this);
        builder.setNegativeButton(R.string.annulla, new FixedClickListener(
                this, 6));

        AlertDialog dialog = builder.create();
        // Outside touches do not close the menu, and the scrollbar stays visible so a long command
        // list shows that it scrolls.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getListView().setScrollbarFadingEnabled(false);

        return dialog;
    }

    /**
     * refresh runs on every resume, not once in onCreateDialog, so the title and commands are
     * rebuilt whenever the dialog comes back to the foreground.
     */
    @Override
    public void onResume(){
        super.onResume();
        
        refresh();
    }

    /**
     * Cancels the load started in refresh when the dialog is paused.
     */
    @Override
    public void onPause(){
        if(loadTask!=null)
            loadTask.cancel(true);
        
        super.onPause();
    }
    
    @Override
    public void onDetach(){
        // Drops the reference to the activity's state; onClick checks lavoriContext for null
        // because of this.
        lavoriContext=null;
        super.onDetach();
    }
}
