/*
 * Lets the user pick a machine for one article stage from a list dialog. The stage is taken from
 * the fragment arguments and looked up again in the activity's shared LavoriState on each refresh.
 * Refresh runs at creation and on every resume: it updates the title, starts a MachinesLoadTask,
 * or dismisses the dialog if the stage is gone. A tapped row is passed to
 * LavoriActivity.selectMachine, and the load task is cancelled on pause.
 */
package it.mimedex.iriday;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;
import unnamed.ArticleStageItem;
import unnamed.DebugLog;
import unnamed.IdLabel;
import unnamed.MachineListAdapter;

public class IntegratedMachineDialogFragment
    extends RefreshableDialogFragment
    implements DialogInterface.OnClickListener {

    static {
        DebugLog.makeLogTag("SelIntegratedDF");
    }

    public ArticleStage selectedItem;
    /**
     * onClick reads the entry at the tapped position as an IdLabel, so this list must hold IdLabel
     * entries in the same order as the dialog rows.
     */
    public final ArrayList items = new ArrayList();
    public ArticleStageItem stageItem;
    /**
     * Read from the machineScopeId argument in onCreateDialog.
     */
    public int machineScopeId;
    public LavoriActivity.LavoriState lavoriState;

    public TextView titleView;

    public MachineListAdapter adapter;
    public MachinesLoadTask loadTask;


    @Override
    public final void refresh() {
        // The stage is looked up by id each time, so changes made to the shared state while paused
        // are picked up, and a stage removed meanwhile closes the dialog.
        selectedItem = lavoriState.stagesById.get(stageItem.id);
        if (selectedItem == null) {
            dismiss();
            return;
        }

        titleView.setText(selectedItem.getDisplayName());

        loadTask = new MachinesLoadTask(this);
        loadTask.execute();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index; the IdLabel's index is what is passed on as the machine.
        IdLabel label = (IdLabel) items.get(which);
        ((LavoriActivity) getActivity()).selectMachine(stageItem.id, label.index);
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires a LavoriActivity host; the reference to its headless state is released in
        // onDetach.
        lavoriState = ((LavoriActivity) getActivity()).headless;

        Bundle args = getArguments();
        // The arguments must carry the stage item and machine scope id; without arguments
        // getArguments returns null and this line throws.
        stageItem = (ArticleStageItem) args.getSerializable("articleStageItemKey");
        int i = args.getInt("machineScopeId");
        machineScopeId = i;


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View titleView_ = inflater.inflate(
            R.layout.dialog_fragment_lavoro_menus_title,
            null);
        titleView = (TextView) titleView_.findViewById(R.id.titoloTV);
        TextView subtitleView = (TextView) titleView_.findViewById(R.id.sottotitoloTV);
        subtitleView.setText(R.string.seleziona_integrated_machine_dialog_subtitle);


        adapter = new MachineListAdapter(this, getActivity());
        builder.setCustomTitle(titleView_);
        builder.setAdapter(adapter, this);
        // With a null listener the cancel button only closes the dialog.
        builder.setNegativeButton(R.string.annulla, null);


        // Runs before the dialog is built, so titleView and lavoriState must already be set above.
        // On first display a load starts here and again from onResume.
        refresh();


        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the scrollbar visible so a long machine list shows that it scrolls.
        dialog.getListView().setScrollbarFadingEnabled(false);

        return dialog;
    }  // onCreateDialog()


    @Override
    public final void onDetach() {
        lavoriState = null;
        super.onDetach();
    }  // onDetach()

    @Override
    public final void onPause() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onPause();
    }



    @Override
    public final void onResume() {
        super.onResume();
        refresh();
    }  // onResume

}
