/*
 * Lists the equipment of one article stage, identified by the articleStageItemKey argument, with
 * optional selectedLotIds. onCreateDialog resolves the stage from the shared LavoriState and
 * builds a recycler list whose adapter reads selectionState. It wires OK to
 * LavoriDialogClickListener and cancel to CancelClickListener, and onPause cancels the load task.
 * Cancelling the dialog resets the state's sequenceRunner when there is one, and onChange calls
 * scheduleExpiry on the shared state while it is attached.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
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

import unnamed.CancelClickListener;
import unnamed.ChangeTracker;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.EquipmentData;
import unnamed.RecyclerScrollListener;
import unnamed.SelectedEquipmentAdapter;

/**
 * Dialog listing equipment for one article stage. Its list is reloaded by LotsLoadTask every
 * time the fragment resumes.
 */
public class ShowEquipDialogFragment extends DialogFragment implements ChangeTracker {
    public static final int DEFAULT_CODE = 0;

    static {
        DebugLog.makeLogTag("ShowEquipDF");
    }

    /**
     * selectionState is final and created here with an empty item list, so the adapter has a
     * non-null, empty data source before the first load.
     */
    public ShowEquipDialogFragment() {
        selectionState = new EquipmentData();
        selectionState.items = new ArrayList<>();
    }

    // tipo ArticleStage
    public ArticleStage currentItem;

    /**
     * Lot ids from the arguments; null when the caller passed none.
     */
    public ArrayList selectedLotIds;

    public TextView titleView;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    public SelectedEquipmentAdapter adapter;
    public final EquipmentData selectionState;
    public LavoriActivity.LavoriState activityState;
    public LotsLoadTask loadTask;
    public boolean loading;

    @Override
    public void onChange() {
        // activityState is null after onDetach, which makes late change reports no-ops.
        if (activityState != null) {
            activityState.scheduleExpiry();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling resets the running sequence, if there is one, before the dialog closes.
        if (activityState.sequenceRunner != null) {
            activityState.sequenceRunner.reset();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        LavoriActivity a = (LavoriActivity) getActivity();
        activityState = a.headless;

        GroupKey articleStageItem = (GroupKey) getArguments().getSerializable("articleStageItemKey");
        currentItem = (ArticleStage) activityState.articlesById.get(articleStageItem.id);
        // When the stage is missing, the sequence is reset and the fragment dismisses itself.
        // onCreateDialog must still return a Dialog, so an empty one is built.
        if (currentItem == null) {
            if (activityState.sequenceRunner != null) {
                activityState.sequenceRunner.reset();
            }
            dismiss();
            return builder.create();
        }


        selectedLotIds = getArguments().getIntegerArrayList("selectedLotIds");


        LayoutInflater inflater = getActivity().getLayoutInflater();

        titleView = (TextView) inflater.inflate(R.layout.dialog_fragment_title, null);
        titleView.setText(currentItem.getLabel());

        View rootView;
        rootView = inflater.inflate(R.layout.dialog_fragment_recyclerview_no_horizontal_margin, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

        getActivity();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectedEquipmentAdapter();
        adapter.dataSource = selectionState;
        recyclerView.setAdapter(adapter);
        // The listener receives onChange, which ties list scrolling to scheduleExpiry.
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this::onChange));

        builder.setCustomTitle(titleView);
        builder.setView(rootView);

        builder.setPositiveButton(R.string.ok, new LavoriDialogClickListener(this));

        builder.setNegativeButton(R.string.annulla, new CancelClickListener(this));

        Dialog dialog = builder.create();
        dialog.show();
        // With outside touches disabled, onCancel is reached through the back key or an explicit
        // cancel.
        dialog.setCanceledOnTouchOutside(false);


        return dialog;
    }

    @Override
    public void onDetach() {
        activityState = null;
        // Clearing currentItem together with activityState keeps a detached fragment from holding
        // the stage or the shared state.
        currentItem = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        if (loadTask != null) {
            // Cancelling the running load stops AsyncTask from delivering its result to a paused
            // dialog.
            loadTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadTask = new LotsLoadTask(this);

        loadTask.execute();
    }

}
