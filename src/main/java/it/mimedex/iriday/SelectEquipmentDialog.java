/*
 * A dialog in which the user picks equipment serial numbers for an article stage. onCreateDialog
 * finds the stage in the LavoriActivity headless state, builds the header and the list, and hides
 * both buttons. onResume starts an EquipmentStockLoader, which onPause cancels, and updateView
 * shows the data once dataLoaded is true. Confirm goes ahead only when the selected count equals
 * the requested quantity; the selected ids then go into the sequence runner's operation and its
 * operations run, while cancelling resets the runner. The selected set is saved across recreation,
 * and each change or scroll calls listener.scheduleExpiry.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.HashSet;

import unnamed.ActionClickListener;
import unnamed.ChangeTracker;
import unnamed.EquipmentAdapter;
import unnamed.EquipmentSelection;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.RecyclerScrollListener;
import unnamed.StringUtils;

public class SelectEquipmentDialog extends DialogFragment implements ChangeTracker {
    public static final int DEFAULT_ID = 0;
    private static final String BUNDLE_SELECTED_SERIAL_NUMBERS = "selectedSerialNumbers";

    static {
        DebugLog.makeLogTag("SelectEquipDF");
    }

    /**
     * The activity's headless state: set in onCreateDialog and set to null in onDetach.
     */
    public LavoriActivity.LavoriState listener;
    public ArticleStage stageItem;
    public int equipmentId;
    public EquipmentSelection selection;
    public boolean dataLoaded;

    public TextView titleText;
    public TextView subtitleText;
    public View infoLayout;
    public TextView equipmentCodeText;
    public TextView equipmentDescriptionText;
    public View progressLayout;
    public TextView selectedNumberText;
    public TextView requestedNumberText;
    public RecyclerView recyclerView;
    public EquipmentAdapter adapter;
    public ProgressBar loadingBar;
    public Button confirmButton;
    public Button cancelButton;

    public EquipmentStockLoader loadTask;

    public SelectEquipmentDialog() {}

    public SelectEquipmentDialog(int ignored) {}

    @Override
    public final void onChange() {
        // Any change or scroll in the dialog pushes back the expiry of the activity state.
        if (listener != null) listener.scheduleExpiry();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The cast means only a LavoriActivity can host this dialog; any other host throws
        // ClassCastException.
        listener = ((LavoriActivity) getActivity()).headless;

        GroupKey key = (GroupKey) getArguments().getSerializable("articleStageItemKey");
        stageItem = (ArticleStage) listener.articlesById.get(key.id);
        // When the stage is no longer in articlesById, the running sequence is reset and the
        // dialog dismisses itself, but an empty dialog is still returned because onCreateDialog
        // must return one.
        if (stageItem == null) {
            if (listener.sequenceRunner != null) listener.sequenceRunner.reset();
            dismiss();
            return builder.create();
        }

        equipmentId = getArguments().getInt("equipmentId");

        selection = new EquipmentSelection();
        // Restores the selected ids after recreation; without saved state the new
        // EquipmentSelection keeps its own initial set.
        if (savedInstanceState != null) selection.selected = (HashSet<Integer>) savedInstanceState.getSerializable(BUNDLE_SELECTED_SERIAL_NUMBERS);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_select_equipment_header, null);

        titleText = view.findViewById(R.id.titoloTV);
        subtitleText = view.findViewById(R.id.subTitleTV);
        infoLayout = view.findViewById(R.id.infoLayout);
        equipmentCodeText = view.findViewById(R.id.equipmentCodeTV);
        equipmentDescriptionText = view.findViewById(R.id.equipmentDescriptionTV);
        progressLayout = view.findViewById(R.id.progressLayout);
        selectedNumberText = view.findViewById(R.id.selectedNumberTV);
        requestedNumberText = view.findViewById(R.id.requestedNumberTV);

        titleText.setText(stageItem.getLabel());

        View fragmentView = inflater.inflate(R.layout.dialog_fragment_recyclerview_no_horizontal_margin, null);
        recyclerView = fragmentView.findViewById(R.id.recyclerView);
        loadingBar = fragmentView.findViewById(R.id.progressbar);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        EquipmentAdapter equipmentAdapter = new EquipmentAdapter();
        equipmentAdapter.itemClickListener = new ActionClickListener(equipmentAdapter, (byte) 20);
        equipmentAdapter.changeTracker = this;
        // The adapter and the dialog share one selection object, so taps in the list change the
        // same set that confirmSelection counts.
        equipmentAdapter.selection = selection;
        adapter = equipmentAdapter;

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this::onChange));

        builder.setCustomTitle(view);
        builder.setView(fragmentView);
        // OK gets no builder listener and its own listener after show(), because a builder
        // listener would dismiss the dialog on every click. This way the dialog stays open while
        // the count does not match.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.annulla, new ConfirmClickListener(this));

        final AlertDialog dialog = builder.create();
        // getButton returns the buttons only after the dialog has been shown, so show() must come
        // first.
        dialog.show();
        confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmButton.setOnClickListener(new ActionClickListener(this, (byte) 19));
        cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Both buttons stay hidden until updateView finds loaded data.
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        // questo impedisce il click fuori ma non il back
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final void onDetach() {
        listener = null;
        stageItem = null;
        super.onDetach();
    }

    @Override
    public final void onPause() {
        // The loader is cancelled on every pause and a new one is started on every resume, so the
        // data is reloaded each time the dialog comes back.
        if (loadTask != null) loadTask.cancel(true);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadTask = new EquipmentStockLoader(this);
        loadTask.execute();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Keeps the selected ids across recreation; onCreateDialog reads them back under the same
        // key.
        outState.putSerializable(BUNDLE_SELECTED_SERIAL_NUMBERS, selection.selected);
        super.onSaveInstanceState(outState);
    }

    /**
     * Confirms only when the selected count equals the requested quantity. Example: 3 requested
     * and 2 selected disables OK, refreshes the view and keeps the dialog open. On a match, the
     * ids are added to the runner's selectedLotIds, the runner's operations run on the activity,
     * and the dialog is dismissed.
     */
    public final void confirmSelection() {
        onChange();
        onChange();

        boolean enabled = selection != null && selection.info.quantity == selection.selected.size();
        confirmButton.setEnabled(enabled);

        if (!enabled) {
            updateView();
            return;
        }

        SequenceRunner runner = listener.sequenceRunner;
        LavoriActivity a = (LavoriActivity) getActivity();
        runner.articleStageOperation.selectedLotIds.addAll(selection.selected);
        runner.runOperations(a);

        dismiss();
    }

    public final void updateView() {
        titleText.setText(stageItem.getLabel());
        // Until dataLoaded is true, only the title is updated and the progress bar stays visible.
        if (dataLoaded) {
            boolean isPpe = selection.info.isPpe;
            // isPpe picks both the subtitle text and its color.
            if (isPpe) {
                subtitleText.setText(R.string.select_equipment_dialog_ppe_selection);
                subtitleText.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.select_equipment_header_dialog_subtitle_ppe));
            } else {
                subtitleText.setText(R.string.select_equipment_dialog_equipment_selection);
                subtitleText.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.select_equipment_header_dialog_subtitle_equipment));
            }
            subtitleText.setVisibility(View.VISIBLE);

            equipmentCodeText.setText(selection.info.articleCode);
            if (android.text.TextUtils.isEmpty(selection.info.description)) equipmentDescriptionText.setVisibility(View.GONE);
            else {
                equipmentDescriptionText.setText(selection.info.description);
                equipmentDescriptionText.setVisibility(View.VISIBLE);
            }
            // The counters and the enabled state of OK are set only once the selection itself
            // reports loaded.
            if (selection.isLoaded()) {
                progressLayout.setVisibility(View.VISIBLE);
                selectedNumberText.setText(Integer.toString(selection.selected.size()));
                onChange();

                boolean enabled = selection != null && selection.info.quantity == selection.selected.size();
                confirmButton.setEnabled(enabled);
                requestedNumberText.setText(Integer.toString(selection.info.quantity));
            }
        }
        adapter.notifyDataSetChanged();
        loadingBar.setVisibility(dataLoaded ? View.GONE : View.VISIBLE);
        infoLayout.setVisibility(dataLoaded ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(dataLoaded ? View.VISIBLE : View.GONE);
        // OK is shown only when both the data and the selection are loaded; cancel is shown as
        // soon as the data is loaded.
        confirmButton.setVisibility(dataLoaded && selection != null && selection.isLoaded() ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(dataLoaded ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCancel(DialogInterface d) {
        // Outside touches do not cancel the dialog, so this runs on back or any other cancel; the
        // sequence runner is reset before the dialog closes.
        SequenceRunner runner = listener.sequenceRunner;
        if (runner != null) runner.reset();
        super.onCancel(d);
    }

}
