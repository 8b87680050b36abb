/*
 * Shows an editing dialog for the stage currently selected in the host DettagliLavoroActivity,
 * built from that activity's stage details, selection, editable state and flag. Those values feed
 * a StoriaEditPresenter, which a StoriaEditAdapter shows in a RecyclerView under a custom title.
 * In onResume, a stage with group logic and an existing response starts a StageLoadTask; any other
 * stage is marked loaded at once. updateViews then swaps the progress bar for the list and sets
 * whether OK is enabled. Only the typed quantity text is saved and restored across recreation.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;

import unnamed.ClickHandler;
import unnamed.ClickListener;
import unnamed.DebugLog;
import unnamed.QuantityInput;
import unnamed.ChangeTracker;
import unnamed.ScrollActionDispatcher;
import unnamed.StageDataSource;
import unnamed.StageDetailsModel;
import unnamed.StageEventType;
import unnamed.StageLoadTask;
import unnamed.StageSelection;
import unnamed.StoriaEditAdapter;
import unnamed.StoriaEditPresenter;
import unnamed.UiUtils;

/**
 * Acts as the ChangeTracker given to its own components, so edits reach the host activity through
 * onChange.
 */
public class StoriaEditDialogFragment extends DialogFragment implements
                                                            ChangeTracker {
    private static final String TAG = "StoriaEditDF";
    static {
        DebugLog.makeLogTag(TAG);
    }
    
    public static final int DEFAULT_FLAG = 0;
    
    // input data, taken on dialog creation
    public DettagliLavoroActivity.WorkDetailsData activityCallback;
    public StageDetailsModel detailsModel;
    public StageEventType stage;
    
    // device layout handling
    public Button positiveButton;
    public StoriaEditAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    
    // async task
    public StageLoadTask loadTask;
    
    // business logic
    public StoriaEditPresenter presenter;
    
    /**
     * True only when the dialog is built without saved state; it is handed to the adapter.
     */
    public boolean firstCreation;
    /**
     * Decides whether updateViews shows the list or the progress bar.
     */
    public boolean loaded;
    
    @Override
    public final void onChange() {
        // activityCallback is cleared in onDetach, so a change reported after detaching refreshes
        // nothing.
        if (activityCallback != null) {
            activityCallback.refreshWorkDetails();
        }
    }

    /**
     * Needs onCreateDialog to have assigned the adapter, progress bar, list and presenter, or it
     * throws a NullPointerException.
     */
    public final void updateViews() {
        adapter.refreshItems();
        progressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(loaded ? View.VISIBLE : View.GONE);
        
        // Enable the positive button of the presenter's fragment if confirming is allowed
        final StoriaEditDialogFragment fragment = (StoriaEditDialogFragment) presenter.fragment;
        final boolean accept = presenter.canConfirm();
        final Button positive = fragment.positiveButton;
        if (positive != null) {
            positive.setEnabled(accept);
        }
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null bundle means a fresh creation rather than a restore after a configuration change.
        firstCreation = savedInstanceState == null;
        
        // Prepare the builder
        final Activity context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        // Get data from the parent activity
        activityCallback = ((DettagliLavoroActivity) getActivity()).workDetailsData;
        detailsModel = (StageDetailsModel) activityCallback.stageHolder.value;
        final StageSelection selection = activityCallback.selection;
        // onCreateDialog must still return a Dialog, so an empty one is built; presenter stays
        // null, which makes onResume and onSaveInstanceState skip their work.
        if (detailsModel == null || selection == null) {
            dismiss();
            return builder.create();
        }
        
        // Validate data
        stage = StageEventType.get(selection.code);
        // Produced and rejected quantity stages are refused once a response already exists.
        if (detailsModel.response != null
                && (stage == StageEventType.ARTICLE_STAGE_PRODUCED_QUANTITY
                 || stage == StageEventType.ARTICLE_STAGE_REJECTED_QUANTITY)) {
            dismiss();
            return builder.create();
        }
        
        // Initialize the presenter
        final boolean editable = activityCallback.editable;
        presenter = new StoriaEditPresenter(detailsModel, selection, stage, editable, this);
        
        // Restore the quantity state
        if (savedInstanceState != null) {
            // Gives the new presenter the quantity text stored by onSaveInstanceState under the
            // same key.
            final String quantity = savedInstanceState.getString("quantity");
            presenter.quantityInput = new QuantityInput(quantity);
        }
        
        // Update models and data
        loaded = detailsModel.response != null;
        
        // ====================================================================
        // Dialog title and sub-title
        String title = null;
        // Group stages with a response take the response title; otherwise title and maintenance
        // label are joined, e.g. "A" and "B" give "A - B".
        if (stage.hasGroupLogic() && detailsModel.response != null) {
            title = detailsModel.response.title;
        } else {
            title = detailsModel.title 
                    + " - " + detailsModel.maintenance.label;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View titleView = inflater.inflate(
                R.layout.dialog_fragment_lavoro_menus_title, null);
        TextView titleTV = (TextView) titleView.findViewById(R.id.titoloTV);
        titleTV.setText(title);
        View subtitleTV = titleView.findViewById(R.id.sottotitoloTV);
        subtitleTV.setVisibility(View.GONE);
        
        // ====================================================================
        // Dialog content
        View view = inflater.inflate(R.layout.dialog_fragment_recyclerview, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        
        final LinearLayoutManager recyclerViewLayout = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(recyclerViewLayout);
        adapter = new StoriaEditAdapter(presenter, this, firstCreation, activityCallback.flag);
        recyclerView.setAdapter(adapter);
        
        // Scroll events go through ScrollActionDispatcher with action code 1.
        recyclerView.addOnScrollListener(new ScrollActionDispatcher(this, 1));
        
        // ====================================================================
        // Buttons
        builder.setCustomTitle(titleView);
        builder.setView(view);
        
        // A null listener here is replaced after show, so the default dismiss-on-click never runs
        // for OK.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.annulla, null);
        // Delete is added unless the presenter allows deleting and the stage also has group logic.
        if (!presenter.canDelete()
                || !((StageEventType) presenter.stage).hasGroupLogic()) {
            builder.setNeutralButton(R.string.delete, new ClickHandler(this, 2));
        }

        final AlertDialog dialog = builder.create();
        // AlertDialog creates its buttons only when shown, so getButton below would return null
        // without this call.
        dialog.show();
        
        // Set listeners on the positive button without closing on click
        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Overriding the button's listener keeps the dialog open on OK, leaving the close to
        // ClickListener action 3.
        positive.setOnClickListener(
                new ClickListener(this, 3));
                    
        dialog.setCanceledOnTouchOutside(false);
        
        // Set neutral button color
        final android.widget.Button neutral =
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        int color = UiUtils.DEFAULT_INT;
        color = ContextCompat.getColor(MyApplication.appContext, R.color.rosso_scuro);
        // The neutral button is null when Delete was not added above.
        if (neutral != null) {
            neutral.setTextColor(color);
        }
        
        final Window window = dialog.getWindow();
        UiUtils.configureDialogWindow(window, false);

        return dialog;
    }
    
    @Override
    public final void onDetach() {
        // Dropping these references lets onResume and onSaveInstanceState detect a detached or
        // never-initialised fragment through a null presenter.
        activityCallback = null;
        detailsModel = null;
        presenter = null;
        super.onDetach();
    }

    @Override
    public final void onPause() {
        if (loadTask != null) {
            // Any running load stops on pause, and onResume starts a new one, so each resume
            // reloads the group data.
            loadTask.cancel(true);
        }
        super.onPause();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // A null presenter means onCreateDialog dismissed early or the fragment was detached.
        if (presenter == null) {
            return;
        }
        
        // Load the group data in background
        if (stage.hasGroupLogic()
                && detailsModel.response != null) {
            final StageSelection selection = (StageSelection) presenter.selection;
            // The same selection object is read as a StageDataSource to get the quantity passed to
            // the load.
            final StageDataSource source = (StageDataSource) selection;
            final int stageId = ((StageDetailsModel) presenter.detailsModel).stageId;
            final BigDecimal quantity = source.quantity;
            loadTask = new StageLoadTask(this, stageId, quantity);
            loadTask.execute();
        } else {
            // ...or present as completed
            loaded = true;
            updateViews();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle out) {
        // Save the quantity state
        if (presenter == null) {
            super.onSaveInstanceState(out);
            return;
        }
        final QuantityInput quantityInput = (QuantityInput) presenter.quantityInput;
        final String quantity = quantityInput.value;
        // Written under the key that onCreateDialog reads back into a new QuantityInput.
        out.putString("quantity", quantity);
        
        super.onSaveInstanceState(out);
    }
}
