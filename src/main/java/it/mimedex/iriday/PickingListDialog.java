/*
 * Shows the component picking or return list for one article stage. When BOM update is enabled, it
 * also offers a second panel to search for a raw-material article and send a request adding it to
 * that list. onCreateDialog reads the arguments, takes the shared LavoriState from the hosting
 * LavoriActivity, and builds and wires both panels; onResume then starts the load that fits the
 * visible panel. The addRawVisible flag chooses the panel through applyLayoutVisibility. Inside
 * the add-raw panel, selectedArticle chooses between the search list and the selected-article
 * view. The picking state and add-raw request state are kept on workState so a recreated fragment
 * picks them up again, and onChange reschedules workState's expiry.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.mes.R;
import it.mimedex.iriday.serverquery.Models$PickingListAddRawHttpOutput;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import unnamed.ActionClickListener;
import unnamed.AddRawData;
import unnamed.AddRawDataSource;
import unnamed.ArticleItem;
import unnamed.CheckRecordAdapter;
import unnamed.CheckedChangeListener;
import unnamed.ChangeTracker;
import unnamed.DialogBackKeyListener;
import unnamed.GroupKey;
import unnamed.GroupState;
import unnamed.PickingDialogClickListener;
import unnamed.HttpClient;
import unnamed.ItemResult;
import unnamed.DebugLog;
import unnamed.LoadState;
import unnamed.PickingState;
import unnamed.SyncResult;
import unnamed.AddRawRequestState;
import unnamed.ScrollListenerAdapter;
import unnamed.FieldTextWatcher2;
import unnamed.StringUtils;

/**
 * Serves as the ChangeTracker given to pickingState and the add-raw adapter as their listener, and
 * as the click handler for the search, scan and clear icons and the add button.
 */
public class PickingListDialog extends DialogFragment implements ChangeTracker, View.OnClickListener {
    static {
        DebugLog.makeLogTag("PickingListdDF");
    }

    public static final int DEFAULT_VALUE = 0;

    //lifecycle flags
    public final boolean ready = true;
    /**
     * True between onResume and onPause.
     */
    public boolean resumed;

    //data
    public LavoriActivity.LavoriState workState;
    /**
     * Taken from the "operationType" argument; PICKING adds the completed/total counters and the
     * completed filter switch, while RETURN hides that whole info block.
     */
    public PickingListType operationType;
    /**
     * From the "enableBomUpdate" argument; when false, none of the add-raw views, addRawData or
     * addRawRequestState are set up, so those fields stay null.
     */
    public boolean bomUpdateEnabled;
    /**
     * Its id is the key looked up in workState.articlesById to find stageItem.
     */
    public GroupKey stageItemKey;
    /**
     * Null when the key was not found, in which case the dialog dismisses itself and onResume
     * returns early.
     */
    public ArticleStage stageItem;

    //state and loaders
    public PickingState pickingState;
    /**
     * startPickingLoad cancels the previous task before starting a new one, so at most one load is
     * kept here; onPause cancels it with interruption.
     */
    public ComponentsLoadTask pickingLoadTask;
    /**
     * Read by refreshPickingList to pick which of the progress bar and list to show, and by
     * closeAddRawLayout to decide whether to reload the picking list.
     */
    public boolean completedOnly = false;

    //common ui
    public TextView titleText;
    public Button confirmButton;

    //picking list ui
    public View pickingLayout;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public PickingListAdapter pickingAdapter;
    public TextView completedNumText;
    public TextView totalNumText;
    public SwitchMaterial completedFilterSwitch;
    public EditText searchField;

    public Integer pickingHolder;

    //add raw data
    public boolean addRawVisible = false;
    /**
     * Survives recreation through the "addRawData" saved-state key; its source.items decide
     * whether refreshAddRawList shows the list or the empty view.
     */
    public AddRawData addRawData;
    /**
     * When non-null, the add-raw panel shows the selected-article view instead of the search list;
     * it is saved under "addRawSelectedArticle" only when set.
     */
    public ArticleItem selectedArticle;
    /**
     * Replaced with a new object by resetAddRawState, which also stores it on workState;
     * refreshSelectedArticle draws the add button, progress and error views from its loadState and
     * results.
     */
    public AddRawRequestState addRawRequestState;
    /**
     * Cancelled without interruption, both when a new search starts and in onPause.
     */
    public ArticleSearchTask2 addRawLoadTask;
    /**
     * While false, refreshAddRawList shows only the progress bar and hides both the list and the
     * empty view.
     */
    public boolean searchActive = false;

    //add raw layout
    public View addRawLayout;
    public View addRawChoiceLayout;
    public EditText addRawSearchField;

    //add raw layout -> items layout
    public RecyclerView addRawRecyclerView;
    public View emptyAddRawView;
    public ProgressBar addRawProgressBar;

    //add raw layout -> selected item layout
    public View addRawSelectedLayout;
    public TextView selectedArticleCodeText;
    public TextView selectedArticleDescriptionText;
    public ImageView clearSelectedArticleIcon;
    public View addRawOngoingLayout;
    public View addRawErrorLayout;
    public TextView addRawErrorText;
    public TextView addRawAddButton;

    //add raw list
    public CheckRecordAdapter addRawAdapter;

    public enum PickingListType {PICKING, RETURN}

    /**
     * Does nothing once onDetach has cleared workState.
     */
    @Override
    public final void onChange() {
        if (workState != null) {
            workState.scheduleExpiry();
        }
    }

    /**
     * Leaves the add-raw panel. It cancels any pending add request, clears the selection with a
     * new NOT_EXECUTED request state, reloads the picking list unless completedOnly is set, shows
     * the picking panel and empties the add-raw search. With scrollToLast the list jumps to its
     * last item: for example, 12 items scroll to position 11.
     */
    public final void closeAddRawLayout(boolean scrollToLast) {
        addRawVisible = false;
        AddRawMaterialTask addRawTask = workState.addRawTask;
        if (addRawTask != null) {
            // cancel(false) does not interrupt the worker thread, so the HTTP connection is also
            // disconnected to stop a request already under way.
            addRawTask.cancel(false);
            HttpURLConnection connection = addRawTask.request.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
        selectedArticle = null;
        resetAddRawState();
        if (!completedOnly) {
            startPickingLoad();
        }
        applyLayoutVisibility();
        addRawSearchField.setText("");
        searchActive = false;
        if (scrollToLast) {
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Redraws the picking list from pickingState. For PICKING, columnCount is shown as the
     * completed number and rowCount as the total. A pending selected index is scrolled to only if
     * it lies inside rows, and is then cleared so later refreshes keep the user's scroll position.
     * For example, selected 7 with 5 rows is dropped without scrolling.
     */
    public final void refreshPickingList() {
        pickingAdapter.notifyDataSetChanged();

        if (pickingState != null && pickingState.groupState != null) {
            GroupState groupState = pickingState.groupState;
            if (operationType == PickingListType.PICKING) {
                completedNumText.setText(Integer.toString(groupState.columnCount));
                totalNumText.setText(Integer.toString(groupState.rowCount));
            }
            if (groupState.selected != null) {
                if (groupState.selected < groupState.rows.size()) {
                    recyclerView.scrollToPosition(groupState.selected);
                }
                groupState.selected = null;
            }
        }

        progressBar.setVisibility(completedOnly ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(completedOnly ? View.VISIBLE : View.GONE);

    }

    /**
     * Acts only while no article is selected, since the search views are hidden otherwise. Once
     * searchActive is true, the list shows when source.items has entries and the empty view shows
     * when it has none.
     */
    public final void refreshAddRawList() {
        if (selectedArticle == null) {
            addRawAdapter.notifyDataSetChanged();

            addRawProgressBar.setVisibility(searchActive ? View.GONE : View.VISIBLE);

            addRawRecyclerView.setVisibility(searchActive && !((ArrayList) addRawData.source.items).isEmpty() ? View.VISIBLE : View.GONE);
            emptyAddRawView.setVisibility(!searchActive || !((ArrayList) addRawData.source.items).isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Request code 200 fills the picking search field and 201 fills the add-raw search field with
     * the scanned "barcodeValue"; launchBarcodeScanner starts both. Code 201 returns here without
     * reaching super, while every other code, 200 included, goes on to super.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // barcode for the picking list search
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("barcodeValue")) {
            String barcodeValue = data.getStringExtra("barcodeValue");
            searchField.setText(barcodeValue);
        }
        // barcode for the add raw material search
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("barcodeValue")) {
                String barcodeValue = data.getStringExtra("barcodeValue");
                addRawSearchField.setText(barcodeValue);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the picking and add-raw request states kept on workState when the user cancels the
     * dialog.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        workState.pickingState = null;
        workState.addRawRequestState = null;
        super.onCancel(dialog);
    }

    /**
     * The clear icons empty their field and give it focus. Clearing the selected article returns
     * the panel to the search list with a new request state. The add button sends the selected
     * article to the server.
     */
    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.searchClearIV) {
            searchField.setText("");
            searchField.requestFocus();
        } else if (view.getId() == R.id.addRawSearchClearIV) {
            addRawSearchField.setText("");
            addRawSearchField.requestFocus();
        } else if (view.getId() == R.id.addRawSelectedClearIV) {
            selectedArticle = null;

            resetAddRawState();

            applyAddRawVisibility();
        } else if (view.getId() == R.id.addRawAddButton) {
            // Any earlier add request is stopped first, the same way closeAddRawLayout does, so
            // two requests for this panel are not left running.
            AddRawMaterialTask previousTask = workState.addRawTask;
            if (previousTask != null) {
                previousTask.cancel(false);
                HttpURLConnection connection = previousTask.request.connection;
                if (connection != null) {
                    connection.disconnect();
                }
            }

            resetAddRawState();
            // ONGOING is set and drawn before the task starts, so the add button is hidden and the
            // clear icon disabled while the request runs.
            addRawRequestState.loadState = LoadState.ONGOING;
            refreshSelectedArticle();

            // The request names the picking list by the stage's articleId and the row by the
            // stage's sequence, together with the selected article id and the session's user id.
            int pickingListId = stageItem.stageInfo.articleId;
            int row = stageItem.sequence;
            int userId = workState.session.getUserId();
            AddRawMaterialTask task = new AddRawMaterialTask();
            task.resolver = MyApplication.appContext.getContentResolver();
            task.request = new HttpClient();
            task.state = addRawRequestState;
            task.outputData = new Models$PickingListAddRawHttpOutput(
                    selectedArticle.id,
                    pickingListId,
                    row,
                    userId
            );
            // Stored on workState so closeAddRawLayout and a later add click can cancel it and
            // disconnect its connection.
            workState.addRawTask = task;
            // SERIAL_EXECUTOR runs add requests one after another rather than in parallel.
            workState.addRawTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else if (view.getId() == R.id.scanIV) {
            launchBarcodeScanner(200);
        } else if (view.getId() == R.id.addRawScanIV) {
            launchBarcodeScanner(201);
        }
    }

    /**
     * Builds the dialog in one pass. It reads the arguments and shared workState, restores or
     * creates the picking and add-raw state, inflates and wires both panels, and shows the dialog
     * so the buttons can be fetched and rewired.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            workState = ((LavoriActivity) getActivity()).headless;
            operationType = (PickingListType) getArguments().getSerializable("operationType");

            bomUpdateEnabled = getArguments().getBoolean("enableBomUpdate");

            stageItemKey = (GroupKey) getArguments().getSerializable("articleStageItemKey");
            stageItem = (ArticleStage) workState.articlesById.get(stageItemKey.id);
            // A stage missing from articlesById dismisses at once and returns a bare dialog;
            // stageItem stays null, which makes onResume return before touching any views.
            if (stageItem == null) {
                dismiss();
                return builder.create();
            }

            // On recreation the picking state comes from workState rather than the bundle and gets
            // this new fragment as listener. The add-raw data, panel flag and selection come from
            // the saved bundle.
            if (savedInstanceState != null) {
                pickingState = workState.pickingState;
                pickingState.listener = this;
                if (bomUpdateEnabled) {
                    addRawVisible = savedInstanceState.getBoolean("isAddRawMaterialLayoutVisible");
                    addRawData = (AddRawData) savedInstanceState.getSerializable("addRawData");
                    if (savedInstanceState.containsKey("addRawSelectedArticle")) {
                        selectedArticle = (ArticleItem) savedInstanceState.getSerializable("addRawSelectedArticle");
                    }
                }
            } else {
                // A new picking state is placed on workState so a later recreation of this dialog
                // can find it there.
                pickingState = new PickingState();
                pickingState.listener = this;
                workState.pickingState = pickingState;
                if (bomUpdateEnabled) {
                    addRawData = new AddRawData();
                    addRawData.source = new AddRawDataSource();
                }
            }

            LayoutInflater inflater = getActivity().getLayoutInflater();

            View v;
            v = inflater.inflate(R.layout.dialog_fragment_picking_list, null);

            TextView headerSubtitleText = (TextView) v.findViewById(R.id.sottotitoloTV);
            if (operationType == PickingListType.PICKING) {
                headerSubtitleText.setText(R.string.picking_list);
                headerSubtitleText.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_picking_icon));
            } else {
                headerSubtitleText.setText(R.string.picking_list_return);
                headerSubtitleText.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_return_icon));
            }
            if (operationType == PickingListType.PICKING) {
                completedNumText = (TextView) v.findViewById(R.id.completedInfoNumCompleted);
                totalNumText = (TextView) v.findViewById(R.id.completedInfoNumTotal);
                completedFilterSwitch = (SwitchMaterial) v.findViewById(R.id.completedPickingFilterSwitch);
                completedFilterSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, (byte) 2));
            } else {
                v.findViewById(R.id.completedInfoLayout).setVisibility(View.GONE);
            }

            titleText = (TextView) v.findViewById(R.id.titoloTV);

            pickingLayout = v.findViewById(R.id.pickingLayout);
            addRawLayout = v.findViewById(R.id.addRawLayout);

            searchField = (EditText) v.findViewById(R.id.searchET);
            searchField.addTextChangedListener(new FieldTextWatcher2(this, 0));
            v.findViewById(R.id.scanIV).setOnClickListener(this);
            v.findViewById(R.id.searchClearIV).setOnClickListener(this);

            {
                View recyclerViewLayout = v.findViewById(R.id.pickingRecyclerLayout);
                recyclerView = (RecyclerView) recyclerViewLayout.findViewById(R.id.recyclerView);
                progressBar = (ProgressBar) recyclerViewLayout.findViewById(R.id.progressbar);

                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                // The adapter shares pickingState and workState with this fragment, so
                // refreshPickingList only has to notify it.
                pickingAdapter = new PickingListAdapter(operationType, pickingState, workState, this);
                recyclerView.setAdapter(pickingAdapter);

                recyclerView.addOnScrollListener(new ScrollListenerAdapter(this, (byte) 0));
            }

            if (bomUpdateEnabled) {
                // A first start gets a new NOT_EXECUTED request state; a recreation takes the one
                // left on workState, so the restored panel shows the last request's state.
                if (savedInstanceState == null) {
                    resetAddRawState();
                } else {
                    addRawRequestState = workState.addRawRequestState;
                }

                addRawSelectedLayout = v.findViewById(R.id.addRawSelectedLayout);
                selectedArticleCodeText = (TextView) v.findViewById(R.id.addRawSelectedArticleCodeTV);
                selectedArticleDescriptionText = (TextView) v.findViewById(R.id.addRawSelectedArticleDescriptionTV);

                clearSelectedArticleIcon = (ImageView) v.findViewById(R.id.addRawSelectedClearIV);
                clearSelectedArticleIcon.setOnClickListener(this);

                addRawChoiceLayout = v.findViewById(R.id.addRawChoiceLayout);
                emptyAddRawView = v.findViewById(R.id.emptyAddRawRecyclerView);

                View recyclerViewLayout = v.findViewById(R.id.addRawRecyclerLayout);
                addRawRecyclerView = (RecyclerView) recyclerViewLayout.findViewById(R.id.recyclerView);
                addRawProgressBar = (ProgressBar) recyclerViewLayout.findViewById(R.id.progressbar);

                addRawRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                CheckRecordAdapter adapter = new CheckRecordAdapter((byte) 0);
                adapter.data = addRawData;
                adapter.listener = this;
                adapter.clickListener = new ActionClickListener(adapter, (byte) 11);
                addRawAdapter = adapter;
                addRawRecyclerView.setAdapter(addRawAdapter);

                addRawRecyclerView.addOnScrollListener(new ScrollListenerAdapter(this, (byte) 1));

                addRawSearchField = (EditText) v.findViewById(R.id.addRawSearchET);
                addRawSearchField.addTextChangedListener(new FieldTextWatcher2(this, 1));

                v.findViewById(R.id.addRawSearchClearIV).setOnClickListener(this);

                addRawAddButton = (TextView) v.findViewById(R.id.addRawAddButton);
                addRawAddButton.setOnClickListener(this);
                addRawOngoingLayout = v.findViewById(R.id.addRawHttpOngoingLayout);
                addRawErrorLayout = v.findViewById(R.id.addRawHttpErrorLayout);
                addRawErrorText = (TextView) v.findViewById(R.id.addRawHttpErrorTV);

                v.findViewById(R.id.addRawScanIV).setOnClickListener(this);
            }

            builder.setView(v);
            // The null listeners are replaced after show() by PickingDialogClickListener instances
            // set on the buttons themselves. This bypasses AlertDialog's default dismiss on a
            // button tap.
            builder.setPositiveButton(R.string.ok, null);
            builder.setNegativeButton(R.string.annulla, null);
            AlertDialog dialog = builder.create();
            // getButton is called only after show(), once the dialog has created its buttons.
            dialog.show();
            dialog.setOnKeyListener(new DialogBackKeyListener(this));
            confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            confirmButton.setOnClickListener(new PickingDialogClickListener(this, 0));
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new PickingDialogClickListener(this, 1));
            dialog.setCanceledOnTouchOutside(false);

            UiUtils.configureDialogWindow(dialog.getWindow(), true);

            // Runs last because it needs confirmButton, which exists only from the previous steps
            // on.
            applyLayoutVisibility();

            return dialog;
        }
    }

    /**
     * Drops the references to the shared state and stage, after which onChange does nothing.
     */
    @Override
    public final void onDetach() {
        workState = null;
        stageItem = null;
        super.onDetach();
    }

    /**
     * The picking load is cancelled with interruption and the add-raw search without it; onResume
     * starts one of them again.
     */
    @Override
    public final void onPause() {
        resumed = false;
        if (pickingLoadTask != null) {
            pickingLoadTask.cancel(true);
        }
        if (addRawLoadTask != null) {
            addRawLoadTask.cancel(false);
        }
        super.onPause();
    }

    /**
     * Each resume sets the title from the stage and reloads whichever panel is visible, so the
     * data is fresh after returning from the scanner or another screen.
     */
    @Override
    public final void onResume() {
        super.onResume();

        resumed = true;

        if (stageItem == null) {
            return;
        }
        titleText.setText(stageItem.getLabel());

        applyLayoutVisibility();
        if (addRawVisible) {
            startAddRawLoad();
        } else {
            startPickingLoad();
        }
    }

    /**
     * Only the add-raw fields go into the bundle; the picking state is restored from workState
     * instead.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (bomUpdateEnabled) {
            outState.putBoolean("isAddRawMaterialLayoutVisible", addRawVisible);
            outState.putSerializable("addRawData", addRawData);
            if (selectedArticle != null) {
                outState.putSerializable("addRawSelectedArticle", selectedArticle);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The confirm button is hidden while the add-raw panel is open, so the positive action only
     * applies to the picking list. Each branch refreshes and focuses its own panel.
     */
    public final void applyLayoutVisibility() {
        if (addRawVisible) {
            pickingLayout.setVisibility(View.GONE);
            addRawLayout.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);

            applyAddRawVisibility();
        } else {
            pickingLayout.setVisibility(View.VISIBLE);
            addRawLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);

            refreshPickingList();

            searchField.requestFocus();
        }
    }

    public final void startPickingLoad() {
        if (pickingLoadTask != null) {
            pickingLoadTask.cancel(true);
        }
        // The stage and the session's manageArticleStageRequiredQuantities setting are handed to
        // the load task.
        pickingLoadTask = new ComponentsLoadTask(this, stageItem, workState.session.settings.manageArticleStageRequiredQuantities);
        pickingLoadTask.execute();
    }

    /** The add row of the list: the add-raw panel is shown (closeAddRawLayout goes back) and its search loaded. */
    public final void onAddClicked() {
        addRawVisible = true;
        applyLayoutVisibility();
        startAddRawLoad();
    }

    /**
     * Any running search is cancelled without interruption before a new one starts for this
     * fragment.
     */
    public final void startAddRawLoad() {
        if (addRawLoadTask != null) {
            addRawLoadTask.cancel(false);
        }
        addRawLoadTask = new ArticleSearchTask2(this);
        addRawLoadTask.execute();
    }

    /**
     * Installs a new NOT_EXECUTED request state, with this fragment attached, both in this field
     * and on workState, so the two refer to the same object.
     */
    public final void resetAddRawState() {
        AddRawRequestState requestState = new AddRawRequestState();
        requestState.loadState = LoadState.NOT_EXECUTED;
        requestState.fragment = this;
        addRawRequestState = requestState;
        workState.addRawRequestState = requestState;
    }

    /**
     * From API 23 (M) on, a missing CAMERA runtime permission only shows a toast, and no
     * permission request is made here. Otherwise workState's expiry is cancelled and the scanner
     * starts with the camera id and facing stored on workState. The result arrives in
     * onActivityResult under the given request code.
     */
    public final void launchBarcodeScanner(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), R.string.pin_prompt_fragment_toast_camera_permesso, Toast.LENGTH_LONG).show();
                return;
            }
        }

        workState.cancelExpiry();

        Intent intent = new Intent(getActivity(), BarcodeCameraActivity.class);
        intent.putExtra("CAMERA_ID", workState.cameraId);
        intent.putExtra("CAMERA_FACING", workState.cameraMode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Requires the add-raw views, so it is only reached when bomUpdateEnabled built them.
     */
    public final void applyAddRawVisibility() {
        if (selectedArticle == null) {
            addRawChoiceLayout.setVisibility(View.VISIBLE);
            addRawSelectedLayout.setVisibility(View.GONE);

            refreshAddRawList();

            addRawSearchField.requestFocus();
        } else {
            addRawChoiceLayout.setVisibility(View.GONE);
            addRawSelectedLayout.setVisibility(View.VISIBLE);

            refreshSelectedArticle();
        }
    }

    /**
     * Requires selectedArticle and addRawRequestState to be non-null. The description is hidden
     * when empty or equal to the code: for example, code "A100" with description "A100" shows only
     * the code. The clear icon is greyed and disabled while the request is ONGOING.
     */
    public final void refreshSelectedArticle() {
        selectedArticleCodeText.setText(selectedArticle.code);
        if (android.text.TextUtils.isEmpty(selectedArticle.description) || selectedArticle.description.equals(selectedArticle.code)) {
            selectedArticleDescriptionText.setVisibility(View.GONE);
        } else {
            selectedArticleDescriptionText.setText(selectedArticle.description);

            selectedArticleDescriptionText.setVisibility(View.VISIBLE);
        }

        if (addRawRequestState.loadState == LoadState.ONGOING) {
            clearSelectedArticleIcon.setEnabled(false);
            clearSelectedArticleIcon.setColorFilter(ContextCompat.getColor(MyApplication.appContext, R.color.grigio_chiaro));
        } else {
            clearSelectedArticleIcon.setEnabled(true);
            clearSelectedArticleIcon.clearColorFilter();
        }

        switch (addRawRequestState.loadState) {
            case NOT_EXECUTED:
                addRawAddButton.setVisibility(View.VISIBLE);
                addRawAddButton.setText(R.string.add);
                addRawOngoingLayout.setVisibility(View.GONE);
                addRawErrorLayout.setVisibility(View.GONE);

                break;
            case ONGOING:
                addRawAddButton.setVisibility(View.GONE);
                addRawOngoingLayout.setVisibility(View.VISIBLE);
                addRawErrorLayout.setVisibility(View.GONE);

                break;
            // EXECUTED and FINALIZED draw the same way. A failed sync shows its error and relabels
            // the add button with R.string.riprova. A successful sync with a non-OK item result
            // shows the item error with no button. A fully OK result hides both.
            case EXECUTED:
            case FINALIZED:
                addRawOngoingLayout.setVisibility(View.GONE);
                if (addRawRequestState.requestResult != SyncResult.SUCCESSO) {
                    addRawErrorLayout.setVisibility(View.VISIBLE);
                    addRawErrorText.setText(addRawRequestState.requestResult.getErrorMessageResId());
                    addRawAddButton.setVisibility(View.VISIBLE);
                    addRawAddButton.setText(R.string.riprova);
                } else {
                    if (addRawRequestState.itemResult != ItemResult.OK) {
                        addRawErrorLayout.setVisibility(View.VISIBLE);
                        addRawErrorText.setText(addRawRequestState.itemResult.getErrorMessageResId().intValue());
                        addRawAddButton.setVisibility(View.GONE);
                    } else {
                        addRawErrorLayout.setVisibility(View.GONE);
                        addRawAddButton.setVisibility(View.GONE);
                    }
                }

                break;
        }
    }
}
