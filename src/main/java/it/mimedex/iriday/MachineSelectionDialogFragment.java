/*
 * Lets the user pick a machine for the currently selected activity of the shared LavoriState.
 * onCreateDialog reads the arguments, builds a list dialog over listAdapter and calls
 * refreshContent. refreshContent sets the title from the selected activity's stage and starts a
 * MachinesLoadTask that receives this fragment. onResume runs refreshContent again and onPause
 * cancels the running task. Tapping a row writes the chosen MachineItem into the selected
 * activity, may mark it supervised and adjust lastUpdate, then refreshes adapter2 and dispatches
 * the next action for the MACHINE field.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.DebugLog;
import unnamed.MachineOptionsAdapter;
import unnamed.ActualActivity;
import unnamed.ActualActivity.MachineItem;
import unnamed.ArticleField;

public class MachineSelectionDialogFragment extends RefreshableDialogFragment implements DialogInterface.OnClickListener {

    static {
        DebugLog.makeLogTag("SelMacchDefDF");
    }

    public TextView titleView;

    public LavoriActivity.LavoriState activityState;
    public MachinesLoadTask loadTask;

    public int machineScopeId;

    public MachineOptionsAdapter listAdapter;

    public final ArrayList<MachineItem> options = new ArrayList<>();

    public MachineSelectionDialogFragment() {}

    @Override
    public void refreshContent() {
        // With no selected activity there is nothing to choose a machine for, so the dialog closes
        // itself instead of loading.
        ActualActivity supervisionState = activityState.getSelectedItem();
        if (supervisionState == null) {
            dismiss();
        } else {
            String titleString = supervisionState.stage.description;
            titleView.setText(titleString);

            // Each call starts a new task and keeps only the latest one in loadTask, which is the
            // one onPause cancels.
            loadTask = new MachinesLoadTask(this);
            loadTask.execute();
        }
    }

    public HashSet expertiseAreaIds;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position of the tapped row and is used directly as an index into options.
        MachineItem selected = options.get(which);


        LavoriActivity a = (LavoriActivity) getActivity();

        ActualActivity supervisionState = a.headless.getSelectedItem();

        a.headless.scheduleExpiry();
        // wasAssigned records the supervised flag before this choice, so the time adjustment below
        // is applied only when the activity goes from unsupervised to supervised.
        boolean wasAssigned = supervisionState.isSupervised;
        supervisionState.machine = selected;
        if (selected.autoSupervised) {
            supervisionState.isSupervised = true;
            Long startTime = supervisionState.endTimestamp;
            if (startTime != null && !wasAssigned) {
                // Adds the span from startTimestamp to endTimestamp to lastUpdate; e.g. start 1000
                // and end 4000 add 3000. Nothing is added when endTimestamp is null.
                a.headless.lastUpdate += startTime - supervisionState.startTimestamp;
            }
        }
        a.adapter2.refresh(null);
        a.dispatchNextAction(ArticleField.MACHINE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LavoriActivity a = (LavoriActivity) getActivity();
        activityState = a.headless;


        // machineScopeId is read unconditionally, while expertiseAreaIds is optional and stays
        // null when its key is absent.
        machineScopeId = getArguments().getInt("machineScopeId");
        if (getArguments().containsKey("expertiseAreaIds")) {
            expertiseAreaIds = (HashSet) getArguments().getSerializable("expertiseAreaIds");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the Dialog Layout Inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View titleComposite = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        titleView = (TextView) titleComposite.findViewById(R.id.titoloTV);
        TextView subtitleView = (TextView) titleComposite.findViewById(R.id.sottotitoloTV);
        subtitleView.setText(R.string.seleziona_macchina_in_uso_default_dialog_subtitle);

        listAdapter = new MachineOptionsAdapter(this, getActivity());

        builder.setCustomTitle(titleComposite);

        // Add action buttons
        builder.setAdapter(listAdapter, this);

        builder.setNegativeButton(R.string.annulla, null);

        // Runs before builder.create(), so the title text is set and the load task is started
        // while the dialog is still being built.
        refreshContent();
        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        ListView listView = dialog.getListView();
        listView.setScrollbarFadingEnabled(false);

        // imposto la vista quando la lista è vuota
        TextView emptyTV = (TextView) inflater.inflate(R.layout.alert_dialog_view_empty, null);
        emptyTV.setText(R.string.menu_lavoro_dialog_comando_seleziona_macchina_nessuna_disponibile);

        // The empty-list text goes into the custom title's parent layout and is registered as the
        // list's empty view, so ListView shows it only while listAdapter has no rows.
        ViewGroup parent = (ViewGroup) titleView.getParent();
        parent.addView(emptyTV);
        listView.setEmptyView(emptyTV);

        return dialog;
    }

    @Override
    public void onDetach() {
        // Drops the reference to the activity's state so the detached fragment no longer holds it.
        activityState = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

}
