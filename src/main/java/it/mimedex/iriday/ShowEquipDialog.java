/*
 * Builds a dialog for the machine (ArticleStage) that the ArticleStageItem argument points to,
 * looked up in the activity's shared headless state. onCreateDialog sets the machine's display
 * name as title, a RecyclerView fed from lotsStore through EquipmentAdapter, and OK and cancel
 * buttons. If the machine is no longer in the state, it clears any pending action and dismisses
 * instead. onResume starts a fresh LotsLoadTask each time and onPause requests its cancellation,
 * so loading runs only while the dialog is in the foreground. onChange turns change notifications
 * into a scheduled refresh of the shared state.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.ArticleStageItem;
import unnamed.ClickHandler;
import unnamed.DebugLog;
import unnamed.EquipmentAdapter;
import unnamed.ItemList;
import unnamed.ChangeTracker;
import unnamed.ScrollActionDispatcher;

public class ShowEquipDialog extends DialogFragment implements ChangeTracker
{
    public static final int DEFAULT_INT;
    
    static
    {
        DEFAULT_INT = 0;
        DebugLog.makeLogTag("ShowEquipDF");
    }
    
    /**
     * Created with the fragment, so the adapter built in onCreateDialog reads from this one list
     * for the fragment's whole life.
     */
    public final ItemList lotsStore = new ItemList(2);
    public LavoriActivity.LavoriState screen;
    public TextView titleView;
    public ProgressBar loadingBar;
    public RecyclerView itemList;
    public ArticleStage machine;
    public LotsLoadTask loadTask;
    public ArrayList<Integer> selectedLotIds;
    public boolean hasSelection;
    public EquipmentAdapter equipAdapter;
    
    @Override
    public final void onChange()
    {
        // screen is null after onDetach, so notifications arriving after detachment are ignored.
        if (screen != null)
            screen.scheduleRefresh();
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Cancelling drops the pending action kept in the shared state, the same cleanup done when
        // the machine has vanished.
        if (screen.pendingAction != null)
            screen.pendingAction.clear();
        
        super.onCancel(dialog);
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        //Crea il builder per il dialog
        AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
        
        //ottiene il riferimento allo stato dell'activity
        screen = ((LavoriActivity) getActivity()).headless;
        
        //preleva gli argomenti
        ArticleStageItem articleStageItem = (ArticleStageItem)getArguments().getSerializable("articleStageItemKey");
        
        // preleva la macchina
        machine = (ArticleStage) screen.articleStages.get(articleStageItem.articleStageId);
        
        // The machine can be removed from articleStages between the dialog being requested and
        // being created, so its absence is handled here.
        if (machine != null)
        {
            //preleva gli argomenti
            selectedLotIds = getArguments().getIntegerArrayList("selectedLotIds");
            
            LayoutInflater inflater = getActivity().getLayoutInflater();
            
            //inserisce il titolo
            titleView = (TextView) inflater.inflate(R.layout.dialog_fragment_title, null);
            titleView.setText(machine.getDisplayName());
            
            //carica il layout per la lista lotti
            View contentView = inflater.inflate(R.layout.dialog_fragment_recyclerview_no_horizontal_margin, null);
            
            //ottiene un riferimento alla lista
            itemList = contentView.findViewById(R.id.recyclerView);
            loadingBar = contentView.findViewById(R.id.progressbar);
            
            itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
            equipAdapter = new EquipmentAdapter(lotsStore);
            itemList.setAdapter(equipAdapter);
            
            // registra il listener sulla lista
            itemList.addOnScrollListener(new ScrollActionDispatcher(this, 11));
            
            //Crea il dialog
            db.setCustomTitle(titleView);
            db.setView(contentView);
            db.setPositiveButton(R.string.ok, new LavoriDialogClickListener((this)));
            db.setNegativeButton(R.string.annulla, new ClickHandler(this, 17));
    
            Dialog dialog = db.create();
            // Mostra il dialog
            dialog.show();
            // Touches outside the dialog do not close it, so it ends only through its buttons or a
            // cancel event.
            dialog.setCanceledOnTouchOutside(false);
            
            return dialog;
        }
        else
        {
            // la macchina non è più presente
            if (screen.pendingAction != null)
                screen.pendingAction.clear();
            
            dismiss();
            
            // A dialog must still be returned from onCreateDialog; the dismiss above removes it.
            return db.create();
        }
    }
    
    @Override
    public final void onDetach()
    {
        // Releasing these keeps the detached fragment from holding the activity's state and the
        // machine.
        screen = null;
        machine = null;
        
        super.onDetach();
    }
    
    @Override
    public final void onPause()
    {
        if (loadTask != null)
            loadTask.cancel(true);
        
        super.onPause();
    }
    
    @Override
    public final void onResume()
    {
        super.onResume();
        
        // A new task is built on every resume because the previous one may have been cancelled in
        // onPause.
        loadTask = new LotsLoadTask(this);
        loadTask.execute();
    }
}
