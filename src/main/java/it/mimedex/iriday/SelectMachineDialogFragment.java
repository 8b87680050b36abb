/*
 * Lets the user pick one machine of a work stage, then carries out the action given by the Reason
 * argument. The arguments supply the end-sequence flag, the stage key and the reason. refreshItems
 * builds the machine list from the stage found in the activity's headless state. refreshContent
 * re-runs it, then dismisses the dialog when the stage is gone, or re-sorts and redraws otherwise.
 * In an end-sequence the pick is added to the step dispatcher's current step, and cancelling or
 * losing the stage resets the dispatcher.
 */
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

import unnamed.CancelClickListener;
import unnamed.EnterKeyListener;
import unnamed.GroupKey;
import unnamed.StageEntry;
import unnamed.DebugLog;
import unnamed.MachineInUse;

public class SelectMachineDialogFragment extends RefreshableDialogFragment implements DialogInterface.OnClickListener {

    static { DebugLog.makeLogTag("SelMacchInUsoDF"); }

    public static final int DEFAULT_FLAG = 0;

    public LavoriActivity.LavoriState activityState;
    public ArticleStage workOrder;
    public ArrayList<MachineInUse> items = new ArrayList<>();

    public boolean firstRun = true, endSequence;
    public GroupKey articleStageItem;
    public Reason reason;
    public MachineListAdapter adapter;
    public TextView titleText;


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing argument means an ordinary selection, not part of a step sequence.
        endSequence = getArguments().getBoolean("isEndSequenceOperation", false);

        activityState = ((LavoriActivity) getActivity()).headless;
        articleStageItem = (GroupKey) getArguments().getSerializable("articleStageItemKey");
        reason = (Reason) getArguments().getSerializable("motivo");

        // items must be filled before the sort and the adapter below use them.
        refreshItems();

        final AlertDialog dialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View titleLayout = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
            titleText = (TextView) titleLayout.findViewById(R.id.titoloTV);

            int subtitleId;
            // SCARICO_PEZZI and REVISIONE_PEZZI have no case of their own and get the default
            // subtitle.
            switch (reason) {
                case PAUSA:
                    subtitleId = R.string.seleziona_macchina_in_uso_per_pausa_dialog_subtitle;
                    break;
                case STOP:
                    subtitleId = R.string.seleziona_macchina_in_uso_per_stop_dialog_subtitle;
                    break;
                case PASS_TO_NOT_SUPERVISED:
                    subtitleId = R.string.seleziona_macchina_in_uso_per_pass_to_supervised_dialog_subtitle;
                    break;
                case MODIFICA_NOTE:
                    subtitleId = R.string.seleziona_macchina_in_uso_per_modifica_note_dialog_subtitle;
                    break;
                case TEAM_MANAGEMENT:
                    subtitleId = R.string.seleziona_macchina_in_uso_per_team_managment;
                    break;
                default:
                    subtitleId = R.string.seleziona_macchina_in_uso_default_dialog_subtitle;
                    break;
            }
            ((TextView) titleLayout.findViewById(R.id.sottotitoloTV)).setText(subtitleId);

            //ORDINA
            Collections.sort(items, new ItemNameComparator(this));

            adapter = new MachineListAdapter(this, getActivity());

            builder.setCustomTitle(titleLayout);
            builder.setAdapter(adapter, this);
            builder.setNegativeButton(R.string.annulla, new CancelClickListener(this, (byte) 14));

            // Sets the title from the stage. On this first call firstRun is true, so the list
            // already sorted above is not sorted again; later refreshes sort the list that
            // refreshItems rebuilt.
            refreshContent();

            dialog = builder.create();
        }

        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        ListView alertController = dialog.getListView();
        alertController.setOnKeyListener(new EnterKeyListener((byte) 2));
        alertController.setScrollbarFadingEnabled(false);

        return dialog;
    }

    @Override
    public final void onDetach() {
        // Drops the activity state, stage and list, so the dialog keeps no reference to them after
        // detach.
        activityState = null;
        workOrder = null;
        items = null;

        super.onDetach();
    }

    @Override
    public final void refreshContent() {
        refreshItems();
        if (workOrder == null) {
            if (endSequence) {
                // In an end-sequence the dispatcher is reset before dismissing, as onCancel does.
                activityState.stepDispatcher.reset();
            }
            dismiss();
        } else {
            if (!firstRun) {
                Collections.sort(items, new ItemNameComparator(this));
            } else {
                firstRun = false;
            }

            titleText.setText(workOrder.getLabel());
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public final void refreshItems() {
        // Picks the machine list for the reason. If the stage no longer exists, workOrder becomes
        // null and the list is empty.
        items = new ArrayList<MachineInUse>();
        workOrder = (ArticleStage) activityState.articlesById.get(articleStageItem.id);
        if (workOrder == null) return;
        // The stage loader lists the user's own supervised activities (history) and, among them,
        // those on machines that do not need supervision (tasks): only these can pass to not
        // supervised.
        ArrayList<StageEntry> rows = reason == Reason.PASS_TO_NOT_SUPERVISED ? workOrder.tasks : workOrder.history;
        for (StageEntry row : rows) {
            MachineInUse machine = new MachineInUse();
            machine.machineId = row.machineId;
            // Every listed row is marked supervised.
            machine.supervised = true;
            machine.activityItem = row.workRecord;
            items.add(machine);
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (endSequence) {
            activityState.stepDispatcher.reset();
        }

        super.onCancel(dialog);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the clicked position and is used directly as an index into items, so the
        // adapter rows must follow the order of items.
        final MachineInUse item = items.get(which);
        LavoriActivity activity;
        switch (reason) {
            case PAUSA:
            case STOP:
                // In an end-sequence the machine is added to the current step's selection and the
                // dispatcher processes that step. Otherwise PAUSA pauses and STOP stops the work
                // on that machine at once, with STOP passing null as its last argument.
                if (endSequence) {
                    final StepDispatcher stepDispatcher = activityState.stepDispatcher;
                    activity = (LavoriActivity) getActivity();

                    stepDispatcher.currentStep.selectedMachines.add(item);
                    {
                        stepDispatcher.processCurrentStep(activity);
                    }
                } else {
                    activity = (LavoriActivity) getActivity();
                    if (reason == Reason.PAUSA)
                        activity.pauseWork(articleStageItem, new StageEntry(item.activityItem, item.machineId));
                    else
                        activity.stopWork(articleStageItem, new StageEntry(item.activityItem, item.machineId), null);
                }
                break;
            case PASS_TO_NOT_SUPERVISED:
                activity = (LavoriActivity) getActivity();
                activity.passToUnattended(articleStageItem, item.activityItem, item.machineId);
                break;
            case MODIFICA_NOTE:
                activity = (LavoriActivity) getActivity();
                ModificaNotaDialogFragment.showNoteDialog(activity, articleStageItem, item.activityItem);
                break;
            case SCARICO_PEZZI:
            case REVISIONE_PEZZI:
                // REVISIONE_PEZZI passes true and SCARICO_PEZZI passes false as the
                // quality-control flag; both pass the current user's id.
                final boolean isQualityControl = reason == Reason.REVISIONE_PEZZI;

                ScaricaPezziDialog.showDialog(getActivity(), isQualityControl, articleStageItem, item.activityItem, activityState.session.user.id, item.machineId, null);
                break;
            case TEAM_MANAGEMENT:
                activity = (LavoriActivity) getActivity();
                activity.openTeamManagement(articleStageItem, item.activityItem);
                break;
        }
    }

    /**
     * Read from the "motivo" argument; it decides both the dialog subtitle and what a pick does.
     */
    public enum Reason { PAUSA, STOP, PASS_TO_NOT_SUPERVISED, MODIFICA_NOTE, SCARICO_PEZZI, REVISIONE_PEZZI, TEAM_MANAGEMENT }

}
