package it.mimedex.iriday;

import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AlertDialogImpl;
import unnamed.ArticleStageItem;
import unnamed.ClickHandler;
import unnamed.DebugLog;
import unnamed.IndexedEntry;
import unnamed.EnterKeyListener;

//Dialog che mostra l'elenco relativo alla macchina in uso nella fase dell'articolo.
public class SelectMachineDialog extends RefreshableDialogFragment implements DialogInterface.OnClickListener
{
    public static final int DEFAULT_INT;
    
    static
    {
        DEFAULT_INT = 0;
        DebugLog.makeLogTag("SelMacchInUsoDF");
    }
    
    public LavoriActivity.LavoriState activityState;
    public ArticleStageItem articleStageItem;
    public boolean isEndSequence;
    public MachineSelectionReason reason;
    public ArticleStage articleStage;
    public TextView titoloTV;
    public MachineSelectionAdapter adapter;
    public ArrayList<IndexedEntry> items = new ArrayList<>();
    public boolean firstLoad = true;
    
    /**
     * Leaves articleStage null when the stage is gone; refresh relies on this to dismiss. The list
     * is shared with ArticleStage, not copied, so sorting it reorders the stage's own list.
     */
    public final void updateItems()
    {
        // prova a cercare l'ArticleStage corrente
        articleStage = (ArticleStage) activityState.articleStages.get(articleStageItem.articleStageId);
        
        // se l'elemento è stato rimosso dalla lista delle macchine in uso
        if (articleStage == null)
        {
            // imposta il riferimento a lista vuota
            items = new ArrayList<>();
        }
        else
        {
            // SCARICO_PEZZI and REVISIONE_PEZZI also use waitingUsers; any new reason must be
            // added here, or items keeps its old value.
            switch (reason)
            {
                case PAUSA:
                case STOP:
                case MODIFICA_NOTE:
                case SCARICO_PEZZI:
                case REVISIONE_PEZZI:
                    items = articleStage.waitingUsers;
                    break;
                case PASS_TO_NOT_SUPERVISED:
                    items = articleStage.history;
                    break;
                case TEAM_MANAGEMENT:
                    items = articleStage.notes;
                    break;
            }
        }
    }
    
    //metodo override di RefreshableDialogFragment
    @Override
    public final void refresh()
    {
        updateItems();
        
        // se il db ha fatto sparire la macchina in uso dalla lista delle stesse
        if (articleStage == null)
        {
            // se il dialog fa parte di una sequenza di fine lavoro
            if (isEndSequence)
            {
                // annulla la sequenza
                activityState.stopSequence.cancel();
            }
            dismiss();
        }
        else
        {
            // Skipped on the first call because onCreateDialog has just sorted the list.
            if (!firstLoad)
            {
                // riordina la lista
                Collections.sort(items, new QuizOrderComparator(this));
            }
            else
            {
                firstLoad = false;
            }
            titoloTV.setText(articleStage.getDisplayName());
            
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // controlla se il dialog fa parte di una sequenza di fine lavoro
        if (isEndSequence)
        {
            // annulla la sequenza
            activityState.stopSequence.cancel();
        }
        super.onCancel(dialog);
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // which is an index into items, so items must not change between showing and clicking
        // without adapter.notifyDataSetChanged.
        IndexedEntry selectedUser = items.get(which);
    
        switch (reason)
        {
            case PAUSA:
            case STOP:
                // controlla se il dialog fa parte di una sequenza di fine lavoro
                if (isEndSequence)
                {
                    // accoda l'elemento selezionato e prosegue la sequenza
                    StopSequence sequence = activityState.stopSequence;
                    LavoriActivity activity = (LavoriActivity) getActivity();
                    // Inside an end-of-work sequence the choice is queued and the sequence moves
                    // on rather than stopping at once.
                    sequence.selection.queue.add(selectedUser);
                    sequence.next(activity);
                }
                else
                {
                    // avvia lo stop
                    ((LavoriActivity) getActivity()).stopActivity(articleStageItem, selectedUser.user,
                            null, null, null, false);
                }
                break;
            case PASS_TO_NOT_SUPERVISED:
                //passa al commodo non supervisionato
                ((LavoriActivity) getActivity()).passToNotSupervised(
                        articleStageItem,
                        selectedUser.user, selectedUser.activityTimestamp);
                break;
            case MODIFICA_NOTE:
                // selezionato l'utente di cui si vogliono modificare le note
                // apre il dialog per la modifica delle note
                ModificaNotaDialogFragment.showNoteDialog(
                        (LavoriActivity) getActivity(),
                        articleStageItem, selectedUser.user);
                break;
            // SCARICO_PEZZI and REVISIONE_PEZZI differ only in the boolean flag passed to
            // ScaricaPezziDialogFragment.
            case SCARICO_PEZZI:
                // preleva l'activityTimestamp dall'utente selezionato
                ScaricaPezziDialogFragment.newInstance(getActivity(), false, articleStageItem,
                        selectedUser.user, activityState.currentSelection.getValue(),
                        selectedUser.activityTimestamp, null);
                break;
            case REVISIONE_PEZZI:
                // preleva l'activityTimestamp dall'utente selezionato
                ScaricaPezziDialogFragment.newInstance(getActivity(), true, articleStageItem,
                        selectedUser.user, activityState.currentSelection.getValue(),
                        selectedUser.activityTimestamp, null);
                break;
            case TEAM_MANAGEMENT:
                // seleziona il singolo utente
                ((LavoriActivity) getActivity()).openTeamManagement(articleStageItem, selectedUser.user);
                break;
        }
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        isEndSequence = getArguments().getBoolean("isEndSequenceOperation", false);
        // ottiene il riferimento allo stato dell'activity
        activityState = ((LavoriActivity) getActivity()).headless;
        // preleva l'item dagli argomenti
        articleStageItem = (ArticleStageItem) getArguments().getSerializable("articleStageItemKey");
        // preleva la causale
        reason = (MachineSelectionReason) getArguments().getSerializable("motivo");
        // preleva la macchina e la lista in relazione al motivo
        updateItems();
        
        //Crea il builder per il dialog
        AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
        
        //carica il layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        
        titoloTV = dialogView.findViewById(R.id.titoloTV);
        
        //imposta il sottotitolo
        int strId;
        switch (reason)
        {
            case PAUSA:
                strId = R.string.seleziona_macchina_in_uso_per_pausa_dialog_subtitle;
                break;
            case STOP:
                strId = R.string.seleziona_macchina_in_uso_per_stop_dialog_subtitle;
                break;
            case MODIFICA_NOTE:
                strId = R.string.seleziona_macchina_in_uso_per_modifica_note_dialog_subtitle;
                break;
            case PASS_TO_NOT_SUPERVISED:
                strId = R.string.seleziona_macchina_in_uso_per_pass_to_supervised_dialog_subtitle;
                break;
            case TEAM_MANAGEMENT:
                strId = R.string.seleziona_macchina_in_uso_per_team_managment;
                break;
            // SCARICO_PEZZI and REVISIONE_PEZZI fall back to the default subtitle.
            default:
                strId = R.string.seleziona_macchina_in_uso_default_dialog_subtitle;
                break;
        }
        TextView sottotitoloTV = dialogView.findViewById(R.id.sottotitoloTV);
        sottotitoloTV.setText(strId);
        
        //ordina la lista e crea l'adapter
        Collections.sort(items, new QuizOrderComparator(this));
        adapter = new MachineSelectionAdapter(this, getActivity());
        
        //Crea il dialog
        db.setCustomTitle(dialogView);
        db.setAdapter(adapter, this);
        db.setNegativeButton(R.string.annulla, new ClickHandler(this, 14));
        
        // Called before create so the title and the list are filled in; if the stage is already
        // gone this dismisses at once.
        refresh();
        
        AlertDialog dialog = db.create();
        
        // imposta il comportamento dialog
        ListView ac = dialog.getListView();
        dialog.setCanceledOnTouchOutside(false);
        // listener dei tasti sulla lista
        ac.setOnKeyListener(new EnterKeyListener((byte) 2));
        // mantiene visibile la scrollbar della lista
        ac.setScrollbarFadingEnabled(false);
        
        //Mostra il dialog
        return dialog;
    }
    
    @Override
    public final void onDetach()
    {
        // References are dropped so the detached fragment does not keep the activity state alive;
        // any later refresh would fail on null.
        activityState = null;
        articleStage = null;
        items = null;
        
        super.onDetach();
    }
    
    
    public enum MachineSelectionReason
    {PAUSA, STOP, PASS_TO_NOT_SUPERVISED, MODIFICA_NOTE, SCARICO_PEZZI, REVISIONE_PEZZI, TEAM_MANAGEMENT}
}
