/*
 * Lets the user pick a machine for an article stage, taken from the activity's shared state by the
 * key passed in the arguments. onCreateDialog reads the arguments, loads and sorts the list
 * (machine states when supervised, operators otherwise) and builds an AlertDialog over it.
 * refreshContent reloads the list and title, and closes the dialog when the stage is gone. A pick
 * either hands an in-use, unsupervised machine over to attended mode, continues a pending sequence
 * operation, or starts the stage on the machine. Cancelling or losing the stage during a sequence
 * operation resets the sequence runner.
 */
package it.mimedex.iriday;

import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.EnterKeyListener;
import unnamed.MachineStatus2;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.MachineState;

/**
 * The dialog itself is the item click listener passed to the AlertDialog builder.
 */
public class MachineSelectionDialog extends RefreshableDialogFragment implements DialogInterface.OnClickListener {
    /**
     * The activity's headless state, set in onCreateDialog and cleared in onDetach;
     * refreshContent, loadMachines and onClick all read it.
     */
    public LavoriActivity.LavoriState state;
    /**
     * Key of the article stage in state.articlesById, read from the arguments; every lookup of the
     * stage goes through it.
     */
    public GroupKey itemKey;
    /**
     * Chooses which list of the stage is shown and which subtitle is used, and is passed on when
     * starting on a machine.
     */
    public boolean supervised;
    public TextView titleView;
    public MachineSelectionAdapter2 adapter;
    /**
     * True when the dialog is one step of a sequence run: a pick then feeds the sequence runner,
     * and cancelling resets it.
     */
    public boolean startSequenceOperation;
    /**
     * After loadMachines this is the stage's own list, not a copy, so sorting it reorders that
     * list inside the stage.
     */
    public ArrayList machines = new ArrayList<>();
    /**
     * Lets the first refreshContent call, made from onCreateDialog, skip the sort that
     * onCreateDialog has just done.
     */
    public boolean firstRefresh = true;

    static {
        DebugLog.makeLogTag("SelMacchAvvioDF");
    }

    @Override
    public final void refreshContent() {
        // The stage is looked up again on each refresh because it may have been removed from the
        // shared state since the dialog opened.
        ArticleStage articleStage = (ArticleStage) this.state.articlesById.get(this.itemKey.id);
        if (articleStage == null) {
            // A sequence operation cannot go on without its stage, so the runner is reset before
            // the dialog closes.
            if (this.startSequenceOperation) {
                this.state.sequenceRunner.reset();
            }
            dismiss();
            return;
        }
        loadMachines();
        // The list was already sorted when the dialog was created
        if (!this.firstRefresh) {
            Collections.sort(this.machines, new RowOrderComparator(this));
        } else {
            this.firstRefresh = false;
        }
        this.titleView.setText(articleStage.getLabel());
        this.adapter.notifyDataSetChanged();
    }

    public final void loadMachines() {
        // With no stage the list becomes a new empty list rather than null, so the adapter and
        // sort still have a list to work on.
        ArticleStage articleStage = (ArticleStage) this.state.articlesById.get(this.itemKey.id);
        if (articleStage == null) {
            this.machines = new ArrayList<>();
            return;
        }
        if (this.supervised) {
            this.machines = articleStage.machineStates;
            return;
        }
        this.machines = articleStage.operators;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Reset happens before the superclass handling, so a sequence run does not stay waiting
        // for a machine after the user backs out.
        if (this.startSequenceOperation) {
            this.state.sequenceRunner.reset();
        }
        super.onCancel(dialogInterface);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked position is used directly as an index into machines, in its current sorted
        // order.
        MachineState machineEntry = (MachineState) this.machines.get(i);
        int machineId = machineEntry.machineId;
        // A machine with no entry in machineDetailsByMachine is ignored, and no start is
        // attempted.
        if (this.state.machineDetailsByMachine.get(machineId) == null) {
            return;
        }
        if (machineEntry.status == MachineStatus2.IN_USE_NOT_SUPERVISED_NOT_GROUPED) {
            ArticleStage articleStage = (ArticleStage) this.state.articlesById.get(this.itemKey.id);
            ((LavoriActivity) getActivity()).passToAttended(this.itemKey, (ActualActivityItem) articleStage.byOperator.get(machineId), machineId);
            return;
        }
        if (this.startSequenceOperation) {
            SequenceRunner sequenceRunner = this.state.sequenceRunner;
            LavoriActivity lavoriActivity = (LavoriActivity) getActivity();
            // The chosen machine is recorded on the pending operation before the runner continues
            // with the activity.
            sequenceRunner.articleStageOperation.machineId = machineId;
            sequenceRunner.runOperations(lavoriActivity);
            return;
        }
        ((LavoriActivity) getActivity()).startOnMachine(this.itemKey, machineId, this.supervised, null, null);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // The arguments must be present. The stage key must be stored as a Serializable under
        // articleStageItemKey, and a missing isSupervised flag reads as false.
        this.startSequenceOperation = getArguments().getBoolean("isStartSequenceOperation", false);
        this.state = ((LavoriActivity) getActivity()).headless;
        this.itemKey = (GroupKey) getArguments().getSerializable("articleStageItemKey");
        this.supervised = getArguments().getBoolean("isSupervised");
        // The list must be loaded before the sort below and before the adapter is created over it.
        loadMachines();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        this.titleView = (TextView) inflate.findViewById(R.id.titoloTV);
        int subtitleRes = this.supervised ? R.string.seleziona_macchina_in_uso_per_avvio_presidiato_dialog_subtitle
                : R.string.seleziona_macchina_in_uso_per_avvio_non_presidiato_dialog_subtitle;
        ((TextView) inflate.findViewById(R.id.sottotitoloTV)).setText(subtitleRes);
        Collections.sort(this.machines, new RowOrderComparator(this));
        MachineSelectionAdapter2 machineListAdapter = this.adapter = new MachineSelectionAdapter2(this, getActivity());
        alertDialogBuilder.setCustomTitle(inflate);
        alertDialogBuilder.setAdapter(machineListAdapter, this);
        alertDialogBuilder.setNegativeButton(R.string.annulla, new DialogClickListener(this));
        // Called before create(), so the title text is set on the custom title view and the
        // adapter is notified once at build time.
        refreshContent();
        AlertDialog dialog = alertDialogBuilder.create();
        ListView controller = dialog.getListView();
        // A touch outside the dialog does not cancel it; onCancel, and with it the sequence reset,
        // runs only on an explicit cancel.
        dialog.setCanceledOnTouchOutside(false);
        controller.setOnKeyListener(new EnterKeyListener((byte) 3));
        controller.setScrollbarFadingEnabled(false);
        return dialog;
    }

    @Override
    public final void onDetach() {
        // The shared state is dropped on detach, so no work through this dialog can run against it
        // once the dialog has left the activity.
        this.state = null;
        super.onDetach();
    }
}
