/*
 * Dialog for editing the team of an article stage: members marked for removal and candidates
 * marked for addition are kept as id sets in a RootArticleResult model and shown through a
 * MultiRowAdapter. onCreateDialog builds the model, restoring both sets after recreation, while
 * the list is filled by a TeamManagementTask started from refresh on every resume and cancelled on
 * every pause. The OK button is enabled only while a change is pending, and an active-users
 * counter against a limit appears when limitEnabled is set and the model has a limit. The dialog
 * dismisses itself once the stage's setup data is gone from the activity state.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.HashSet;

import unnamed.ActualActivityItem;
import unnamed.ArticleStageItem;
import unnamed.ClickHandler;
import unnamed.MultiRowAdapter;
import unnamed.RootArticleResult;
import unnamed.ScrollActionDispatcher;
import unnamed.DebugLog;

public class TeamManagementDialogFragment extends RefreshableDialogFragment {
    static {
        DebugLog.makeLogTag("TeamDF");
    }

    /**
     * Taken from the host LavoriActivity and cleared in onDetach, so it is valid only while
     * attached.
     */
    public LavoriActivity.LavoriState activityState;
    public RootArticleResult model;
    public ArticleStageItem stageItem;
    public ActualActivityItem actualActivity;
    public ProductionSetupArticleStage stageData;
    public boolean limitEnabled;
    public TeamManagementTask loadTask;

    public MultiRowAdapter adapter;
    public TextView titleText;
    public View activeLayout;
    public TextView activeUsersText;
    public TextView activeLimitText;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public Button okButton;

    @Override
    public final void refresh() {
        // Stage data is looked up again on each refresh, keyed by the item's article, so a stage
        // removed from the state closes the dialog.
        stageData = (ProductionSetupArticleStage) activityState.articleStages.get(stageItem.article);

        if (stageData != null) {
            titleText.setText(stageData.getDisplayName());

            // avvia il compito di carica la lista
            loadTask = new TeamManagementTask(this);
            // A new task per refresh; the previous one was cancelled in onPause.
            loadTask.execute(new Void[0]);
        } else {
            this.dismiss();
        }
    }

    public final void updateOkButton() {
        // E.g. one removed member and no added candidates enables OK; both sets empty disables it.
        okButton.setEnabled(!((HashSet) model.removedMembersIds).isEmpty() || !((HashSet) model.addedCandidatesIds).isEmpty());
    }

    public final void updateActiveUsers() {
        // The counter shows only with the limit flag on, a model built and a non-null limit;
        // otherwise the whole row is hidden.
        if (limitEnabled && model != null && (Integer) model.activeUsersLimit != null) {
            activeUsersText.setText(Integer.toString(model.getActiveUsersCount()));
            activeLimitText.setText(Integer.toString(((Integer) model.activeUsersLimit).intValue()));
            activeLayout.setVisibility(View.VISIBLE);
        } else {
            activeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        activityState = ((LavoriActivity)getActivity()).headless;

        stageItem = (ArticleStageItem)getArguments().getSerializable("articleStageItemKey");
        stageData = (ProductionSetupArticleStage) activityState.articleStages.get(stageItem.article);

        // Without stage data the dialog dismisses itself yet still returns an empty dialog,
        // because onCreateDialog must return one.
        if (stageData == null) {
            dismiss();
            return builder.create();
        }

        actualActivity = (ActualActivityItem)getArguments().getSerializable("actualActivityItemKey");

        // Null on first creation; after recreation these are the sets stored in
        // onSaveInstanceState, so pending edits survive a configuration change.
        HashSet<Integer> removedMembersIds = savedInstanceState != null ? (HashSet<Integer>)savedInstanceState.getSerializable("removedMembersIds") : null;
        HashSet<Integer> addedCandidatesIds = savedInstanceState != null ? (HashSet<Integer>)savedInstanceState.getSerializable("addedCandidatesIds") : null;

        // inizializza l'oggetto model
        model = new RootArticleResult(this, stageData.startHour, removedMembersIds, addedCandidatesIds);

        // A null root is used because the AlertDialog hosts the view itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_team_management, null);

        titleText = (TextView)view.findViewById(R.id.titoloTV);
        activeLayout = view.findViewById(R.id.usersActiveLayout);
        activeUsersText = (TextView)view.findViewById(R.id.usersActiveTV);
        activeLimitText = (TextView)view.findViewById(R.id.usersActiveLimitTV);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressbar);

        // imposta il layout LayoutManager del RecyclerView
        getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // imposta l'Adapter del RecyclerView
        adapter = new MultiRowAdapter(model);
        recyclerView.setAdapter(adapter);

        // imposta il listener di scorrimento del RecyclerView
        recyclerView.addOnScrollListener(new ScrollActionDispatcher(this, 12));

        builder.setView(view);

        builder.setPositiveButton(R.string.ok, new ClickHandler(this, 18));
        // A null listener for Cancel just dismisses the dialog.
        builder.setNegativeButton(R.string.annulla, null);

        AlertDialog alertDialog = builder.create();

        // Showing the dialog here builds its buttons, so getButton below returns the real positive
        // button instead of null.
        alertDialog.show();

        okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Outside taps do not cancel, so a stray touch cannot close the dialog while edits are
        // pending.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public final void onDetach() {
        activityState = null;
        stageData = null;

        super.onDetach();
    }

    @Override
    public final void onPause()
    {
        if (loadTask != null) {
            // Cancelling with interruption allowed stops a load that would otherwise finish while
            // paused; onResume starts a fresh one.
            loadTask.cancel(true);
        }

        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // aggiorna i dati e l'interfaccia
        refresh();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // salva lo stato del dialog
        savedInstanceState.putSerializable("removedMembersIds", (HashSet) model.removedMembersIds);
        savedInstanceState.putSerializable("addedCandidatesIds", (HashSet) model.addedCandidatesIds);

        super.onSaveInstanceState(savedInstanceState);
    }
}
