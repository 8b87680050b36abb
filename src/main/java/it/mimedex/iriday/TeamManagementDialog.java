/*
 * Lets the user add and remove members of an article stage's team, taking the stage from the
 * hosting LavoriActivity's shared state by the key passed in the arguments. Pending changes are
 * held in a TeamModel as two id sets that the list adapter shares. The sets survive recreation
 * through the saved instance state and decide whether the confirm button is enabled. Every resume
 * looks the stage up again and starts a TeamManagementTask to load the list, and every pause
 * cancels that task. If the stage has gone, the dialog dismisses itself.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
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

import it.mimedex.iriday.ActualActivityItem;
import unnamed.TeamConfirmClickListener;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.RecyclerScrollListener;
import unnamed.TeamMembersAdapter;
import unnamed.TeamModel;

public class TeamManagementDialog extends RefreshableDialogFragment {

    static {
        DebugLog.makeLogTag("TeamDF");
    }

    // dati
    public LavoriActivity.LavoriState lavoriState;
    public ArticleStage stage;
    public ActualActivityItem actualActivityItem;
    public GroupKey articleStageItem;
    public TeamModel teamModel;

    // widgets
    public TextView titleView;
    public TextView activeUsersView;
    public TextView activeUsersLimitView;
    public View activeUsersLayout;

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TeamMembersAdapter adapter;
    public Button confirmButton;

    // task
    public TeamManagementTask loadTask;

    /**
     * Together with a non-null maxUsers, gates whether the active-users counter is shown.
     */
    public boolean hasActiveLimit;
    public boolean loaded;

    public TeamManagementDialog() {}

    /**
     * Enabled once either set holds an id, so confirming with no pending change is not possible.
     */
    public final void updateConfirmButton() {
        confirmButton.setEnabled(!((HashSet) teamModel.removedIds).isEmpty() || !((HashSet) teamModel.addedIds).isEmpty());
    }

    /**
     * Hidden unless a limit applies and the model has maxUsers; otherwise it shows the model's
     * active count beside the limit, e.g. 3 and 5.
     */
    public final void updateActiveUsersCount() {
        if (!hasActiveLimit || teamModel == null || teamModel.maxUsers == null) {
            activeUsersLayout.setVisibility(View.GONE);
            return;
        }
        activeUsersView.setText(Integer.toString(teamModel.activeCount()));
        activeUsersLimitView.setText(Integer.toString((Integer) teamModel.maxUsers));
        activeUsersLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Requires the host to be a LavoriActivity and the arguments to hold articleStageItemKey
        // and actualActivityItemKey.
        lavoriState = ((LavoriActivity) getActivity()).headless;
        articleStageItem = (GroupKey) getArguments().getSerializable("articleStageItemKey");

        stage = (ArticleStage) lavoriState.articlesById.get(articleStageItem.id);
        // A missing stage dismisses the fragment, and an empty dialog is still returned because
        // onCreateDialog must return one.
        if (null == stage) {
            dismiss();
            return builder.create();
        }

        actualActivityItem = (ActualActivityItem) getArguments().getSerializable("actualActivityItemKey");

        final Integer maxUsers;
        maxUsers = stage.usersLimit;

        HashSet<Integer> removedMembersIds = null, addedMembersIds = null;
        // On recreation the pending sets come back under the keys onSaveInstanceState writes;
        // otherwise both start empty.
        if (null != savedInstanceState) {
            removedMembersIds = (HashSet<Integer>) savedInstanceState.getSerializable("removedMembersIds");
            addedMembersIds = (HashSet<Integer>) savedInstanceState.getSerializable("addedCandidatesIds");
        }

        teamModel = new TeamModel();
        teamModel.dialog = this;
        teamModel.maxUsers = maxUsers;
        teamModel.removedIds = removedMembersIds == null ? new HashSet<Integer>() : removedMembersIds;
        teamModel.addedIds = addedMembersIds == null ? new HashSet<Integer>() : addedMembersIds;

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_team_management, null);

        titleView = (TextView) view.findViewById(R.id.titoloTV);
        activeUsersLayout = view.findViewById(R.id.usersActiveLayout);
        activeUsersView = (TextView) view.findViewById(R.id.usersActiveTV);
        activeUsersLimitView = (TextView) view.findViewById(R.id.usersActiveLimitTV);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        final TeamModel model = teamModel;
        adapter = new TeamMembersAdapter((byte) 1);
        adapter.model = model;
        recyclerView.setAdapter(adapter);
        // Each scroll callback reschedules the shared state's expiry; the null check covers
        // callbacks arriving after onDetach clears lavoriState.
        recyclerView.addOnScrollListener(new RecyclerScrollListener(() -> {
            if (lavoriState != null) lavoriState.scheduleExpiry();
        }));

        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new TeamConfirmClickListener(this));
        builder.setNegativeButton(R.string.annulla, null);
        final AlertDialog dialog = builder.create();

        dialog.show();
        // The dialog's buttons are only available once it has been shown
        confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Touches outside the dialog no longer dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public final void refreshContent() {
        // Looked up again on every refresh, since the stage may have left the shared map since the
        // dialog was created.
        stage = (ArticleStage) lavoriState.articlesById.get(articleStageItem.id);
        if (null == stage) {
            dismiss();
            return;
        }

        titleView.setText(stage.getLabel());

        // A new task is created on each refresh and replaces the previous reference.
        loadTask = new TeamManagementTask(this);
        loadTask.execute();
    }

    @Override
    public final void onDetach() {
        // Drops references to the activity's shared state once the fragment is detached.
        lavoriState = null;
        stage = null;
        super.onDetach();
    }

    @Override
    public final void onPause() {
        if (loadTask != null) {
            // Asks any running load to stop, allowing interruption, before the dialog pauses.
            loadTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // onResume runs after onCreateDialog, so lavoriState and the views are set when
        // refreshContent uses them.
        refreshContent();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The keys match those read in onCreateDialog, so pending additions and removals survive a
        // configuration change.
        outState.putSerializable("removedMembersIds", (HashSet) teamModel.removedIds);
        outState.putSerializable("addedCandidatesIds", (HashSet) teamModel.addedIds);
        super.onSaveInstanceState(outState);
    }

    public TeamManagementDialog(int unused) {}
}
