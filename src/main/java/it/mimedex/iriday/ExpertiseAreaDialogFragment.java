/*
 * Shows a dialog that lists expertise areas in a vertical RecyclerView. Its adapter shares the
 * host activity's PinController and an ExpertiseAreaList created with the dialog. Loading is done
 * by an ExpertiseAreaLoadTask that is started on every resume and cancelled on every pause, so the
 * list is reloaded each time the dialog comes back to the foreground. The PinController reference
 * is dropped on detach.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;
import unnamed.ExpertiseAreaAdapter;
import unnamed.ExpertiseAreaList;
import unnamed.PinController;
import unnamed.ScrollActionDispatcher;

public class ExpertiseAreaDialogFragment
    extends DialogFragment {

    static {
        DebugLog.makeLogTag("ExpAreaSel");
    }

    public boolean loaded;


    public PinController pinSession;

    public ExpertiseAreaList areaModel;

    public RecyclerView areaList;
    public ProgressBar progressBar;
    public ExpertiseAreaAdapter adapter;

    /**
     * Holds the task of the current foreground period; a new one replaces it on every resume.
     */
    public ExpertiseAreaLoadTask loadTask;


    @Override
    public final void onPause() {
        // Cancelling with interruption keeps a load from finishing into a paused dialog. The null
        // check covers a pause that comes before any resume.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onPause();
    }


    @Override
    public final void onResume() {
        super.onResume();

        loadTask = new ExpertiseAreaLoadTask(this);
        loadTask.execute();
    }  // onResume


    @Override
    public final void onDetach() {
        pinSession = null;

        super.onDetach();
    }



    @Override
    public final Dialog onCreateDialog(Bundle _savedInstanceState) {
        // The host must be a PinActivity; any other activity throws ClassCastException here.
        PinActivity activity = (PinActivity) getActivity();
        pinSession = activity.pinController;

        areaModel = new ExpertiseAreaList();

        Activity activity1 = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity1);

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View titleView = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        TextView titleText = titleView.findViewById(R.id.titoloTV);
        titleText.setText(R.string.expertise_area_select_dialog_fragent_title);

        TextView subtitleText = titleView.findViewById(R.id.sottotitoloTV);
        subtitleText.setVisibility(View.GONE);

        View customView = inflater.inflate(R.layout.dialog_fragment_recyclerview, null);
        this.areaList = customView.findViewById(R.id.recyclerView);
        this.progressBar = customView.findViewById(R.id.progressbar);
        Activity activity2 = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity2, LinearLayoutManager.VERTICAL, false);
        areaList.setLayoutManager(layoutManager);

        // The adapter receives this fragment together with the shared pin session and the same
        // list model that the load task fills.
        this.adapter = new ExpertiseAreaAdapter(pinSession, areaModel, this);

        areaList.setAdapter(adapter);
        areaList.addOnScrollListener(new ScrollActionDispatcher(this, 2));


        builder.setCustomTitle(titleView);
        builder.setView(customView);
        // The cancel button dismisses the fragment, not only the dialog window.
        builder.setNegativeButton(R.string.annulla, (d, which) -> dismiss());


        Dialog dialog = builder.create();

        dialog.show();

        // A touch outside the dialog does not close it, so a selection in progress is not lost by
        // accident.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }  // onCreateDialog()


}
