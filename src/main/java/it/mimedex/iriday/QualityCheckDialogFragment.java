/*
 * Lets the user enter quality control values for one article stage. newInstance opens it with the
 * user id, the stage key, the operations sequence type and whether the step can be skipped.
 * onCreateDialog builds or restores the QualityControlState and, when the stage is found in
 * articlesById, a recycler list over it. onResume loads the controls with QualityControlsLoadTask
 * and onPause cancels that task. Cancel and skip act on the shared LavoriState's sequenceRunner or
 * stepDispatcher according to the sequence type, and onChange calls scheduleExpiry on that state
 * while it is attached.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.ActionClickListener;
import unnamed.ChangeTracker;
import unnamed.GroupKey;
import unnamed.LabeledValue;
import unnamed.DebugLog;
import unnamed.PopupHelper;
import unnamed.QualityControlAdapter;
import unnamed.QualityControlState;
import unnamed.SequenceType;

public class QualityCheckDialogFragment extends DialogFragment implements ChangeTracker {
    public static final int DEFAULT_CODE = 0;

    static {
        DebugLog.makeLogTag("QualityDF");
    }

    /**
     * Created fresh in onCreateDialog, then overwritten from the saved bundle after recreation,
     * and written back in onSaveInstanceState.
     */
    public QualityControlState qualityState;

    public TextView titleView;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    public LavoriActivity.LavoriState activityState;

    public QualityControlAdapter adapter;
    public QualityControlsLoadTask loadTask;

    /**
     * Its id is the key used to look up the ArticleStage in activityState.articlesById, both when
     * building and on every resume.
     */
    public GroupKey articleStageItem;


    public int userId;

    public boolean initialized = false;

    /**
     * Builds the arguments bundle and shows the dialog at once under the tag QualityDF, so the
     * caller receives an already shown fragment. The keys used here must match those read in
     * onCreateDialog.
     */
    public static QualityCheckDialogFragment newInstance(LavoriActivity activity, int userId, GroupKey articleStageItem, SequenceType operationsSequenceType, boolean isSkippable) {
        QualityCheckDialogFragment f = new QualityCheckDialogFragment();
        Bundle b = new Bundle();
        b.putInt("userId", userId);

        b.putSerializable("articleStageItemKey", articleStageItem);

        b.putSerializable("articleStageOperationsSequenceType", operationsSequenceType);
        b.putBoolean("isSkippable", isSkippable);

        f.setArguments(b);
        f.show(activity.getFragmentManager(), "QualityDF");

        return f;
    }

    @Override
    public void onChange() {
        // activityState is null after onDetach, so changes reported after detaching are ignored.
        if (activityState!=null) {
            activityState.scheduleExpiry();
        }
    }

    public SequenceType operationsSequenceType;

    public boolean isSkippable;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by the back key, since outside touches
        // are disabled. It resets the running sequence as the cancel button does, but without
        // calling onChange.
        handleCancel();
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sequence type and the skippable flag are read only together. Without a sequence
        // type, isSkippable stays false, and handleCancel and handleOperationAction do nothing.
        if (getArguments().containsKey("articleStageOperationsSequenceType")) {
            operationsSequenceType = (SequenceType) getArguments().getSerializable("articleStageOperationsSequenceType");
            isSkippable = getArguments().getBoolean("isSkippable", false);
        }

        qualityState = new QualityControlState();
        qualityState.rows = new ArrayList<>();
        qualityState.groupStates = new SparseArray<>();
        qualityState.controlStates = new SparseArray<>();
        qualityState.quantity = new LabeledValue();

        // After recreation, the saved group, control, quantity and note values replace the fresh
        // empty ones; rows is not saved and stays an empty list.
        if (savedInstanceState != null) {
            qualityState.groupStates = savedInstanceState.getSparseParcelableArray("groupValues");
            qualityState.controlStates = savedInstanceState.getSparseParcelableArray("controlValues");
            qualityState.quantity = (LabeledValue) savedInstanceState.getSerializable("quantity");
            qualityState.recordNote = savedInstanceState.getString("recordNote");
            qualityState.recordNote2 = savedInstanceState.getString("recordNote2");
        }

        LavoriActivity a = (LavoriActivity) getActivity();
        activityState = a.headless;

        articleStageItem = (GroupKey) getArguments().getSerializable("articleStageItemKey");

        userId = getArguments().getInt("userId");

        // When no stage is found for the key, no title, content or cancel and skip buttons are set
        // on the builder.
        ArticleStage item = (ArticleStage) activityState.articlesById.get(articleStageItem.id);

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        if (item != null) {

            LayoutInflater inflater = getActivity().getLayoutInflater();

            titleView = (TextView) inflater.inflate(R.layout.dialog_fragment_title, null);
            View rootView;
            rootView = inflater.inflate(R.layout.dialog_fragment_quality_control, null);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

            TextView popupTV = (TextView) rootView.findViewById(R.id.popupTV);
            popupHelper = new PopupHelper(popupTV, popupTV);


            getActivity();
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new QualityControlAdapter(this, item, qualityState);
            recyclerView.setAdapter(adapter);

            builder.setCustomTitle(titleView);
            builder.setView(rootView);


            // The listener is null because the OK button gets its own listener after show(). A
            // listener set directly on the button does not dismiss the dialog automatically, as a
            // builder listener would.
            builder.setPositiveButton(R.string.ok, null);


            // A skippable dialog offers skip as the negative button, which continues the sequence
            // through handleOperationAction, and moves cancel to the neutral button. Otherwise
            // cancel is the negative button. Both cancel paths call onChange before resetting the
            // sequence.
            if (isSkippable) {
                // tasto salta
                builder.setNegativeButton(R.string.salta, (d, which) -> handleOperationAction());

                // tasto annulla
                builder.setNeutralButton(R.string.annulla, (d, which) -> { onChange(); handleCancel(); });
            } else {
                // tasto annulla
                builder.setNegativeButton(R.string.annulla, (d, which) -> { onChange(); handleCancel(); });
            }


        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Shown here because AlertDialog.getButton returns the buttons only once the dialog has
        // been created by showing it.
        dialog.show();

        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replaces the null builder listener on OK; the byte is passed to ActionClickListener as
        // is.
        okButton.setOnClickListener(new ActionClickListener(this, (byte) 16));

        Window window = dialog.getWindow();
        UiUtils.configureDialogWindow(window, false);

        return dialog;
    }

    /**
     * START resets sequenceRunner, and PAUSE, STOP and COMPLETE reset stepDispatcher. Any other
     * type is reported to ErrorLogger as not implemented, and a null type does nothing.
     */
    public final void handleCancel() {
        if (operationsSequenceType != null) {
            switch (operationsSequenceType) {
                case START:
                    activityState.sequenceRunner.reset();
                    break;
                case PAUSE:
                case STOP:
                case COMPLETE:
                    activityState.stepDispatcher.reset();
                    return;

                default:
                    ErrorLogger.reportUnsupported(operationsSequenceType, " non implementato", "ArticleStageOperationsSequenceType ");
            }
        }
    }

    /**
     * Continues the sequence after a skip. START runs sequenceRunner's operations, PAUSE and STOP
     * process the current step, and COMPLETE first checks the stage's quality groups.
     */
    public final void handleOperationAction() {
        if (operationsSequenceType != null) {
            switch (operationsSequenceType) {
                case START:
                    activityState.sequenceRunner.runOperations((LavoriActivity) getActivity());
                    break;
                case PAUSE:
                case STOP:
                    activityState.stepDispatcher.processCurrentStep((LavoriActivity) getActivity());
                    break;
                case COMPLETE:
                    // COMPLETE proceeds only when this call returns an empty list for the stage
                    // id. Otherwise the returned groups are passed to a QcGroupsFailDialog and
                    // stepDispatcher is reset, so the completion does not continue.
                    ArrayList qualityControlGroups = LavoriUtils.getQualityGroupsWithFailures(MyApplication.appContext.getContentResolver(), articleStageItem.id);
                    if (qualityControlGroups.isEmpty()) {
                        activityState.stepDispatcher.processCurrentStep((LavoriActivity) getActivity());
                    } else {


                        StepDispatcher stepDispatcher = activityState.stepDispatcher;
                        Activity fragmentActivity = (LavoriActivity) getActivity();

                        QcGroupsFailDialog newInstance = new QcGroupsFailDialog(0);
                        Bundle args = new Bundle();
                        args.putSerializable("qualityControlGroups", qualityControlGroups);
                        newInstance.setArguments(args);
                        newInstance.show(fragmentActivity.getFragmentManager(), "QualityControlGroupsValidityCheckFailDialogFragment");

                        stepDispatcher.reset();
                    }
                    break;

                default:
                    ErrorLogger.reportUnsupported(operationsSequenceType, " non implementato", "ArticleStageOperationsSequenceType ");
            }
        }
    }
    public PopupHelper popupHelper;

    @Override
    public void onDetach() {
        // Nulling activityState turns onChange into a no-op once the fragment is detached.
        activityState = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // cancel(true) allows the running load to be interrupted; onResume always creates a new
        // task.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Calls onChange on every resume, so coming back to the dialog calls scheduleExpiry.
        onChange();

        // If the stage is no longer in articlesById, the sequence is reset and the dialog closes
        // before any title is set or any load is started.
        ArticleStage artS = (ArticleStage) activityState.articlesById.get(articleStageItem.id);
        if (artS == null) {
            // articolo fase non trovato, esco
            handleCancel();
            dismiss();
            return;
        }
        String label = artS.getLabel();
        titleView.setText(label);

        // A new task is created on every resume, since onPause cancelled the previous one.
        loadTask = new QualityControlsLoadTask(this);

        loadTask.execute();

    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // Saves only the entered values under the keys that onCreateDialog reads back; rows is not
        // saved.
        outState.putSparseParcelableArray("groupValues", (SparseArray) qualityState.groupStates);
        outState.putSparseParcelableArray("controlValues", (SparseArray) qualityState.controlStates);
        outState.putSerializable("quantity", (LabeledValue) qualityState.quantity);
        outState.putString("recordNote", (String) qualityState.recordNote);
        outState.putString("recordNote2", (String) qualityState.recordNote2);
        super.onSaveInstanceState(outState);
    }

}
