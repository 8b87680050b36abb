/*
 * Lets the user record a maintenance session on one item. showRecordDialog packs the item type,
 * id, label and edit flag into arguments. onCreateDialog builds a list dialog whose
 * ItemStateRegistry is kept on the MaintenancesActivity headless fragment and reused while its
 * kind equals the item id, so entered data survives the dialog being rebuilt. Each resume cancels
 * any running MaintenanceItemLoadTask and starts a new one. refreshViews switches between progress
 * bar and list by status and re-evaluates the OK button. Cancel, the negative button and delete
 * clear the shared registry. onChange postpones the headless expiry.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import unnamed.UiUtils;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import android.text.TextUtils;

import unnamed.ActionClickListener;
import unnamed.ConfirmDialogFragment;
import unnamed.MaintenanceRecordAdapter;
import unnamed.DebugLog;
import unnamed.MaintenanceReport;
import unnamed.RecyclerScrollListener;
import unnamed.LoadState;
import unnamed.ChangeTracker;
import unnamed.ItemType;
import unnamed.QuantityValue;

/** Dialog per l'inserimento di un nuovo record di manutenzione.
 *
 */
public class MaintenanceNewRecordDialogFragment extends DialogFragment implements ChangeTracker {

	static {
		DebugLog.makeLogTag("MaintNewDF");
		// NO_ID is fixed at 0 here.
		NO_ID = 0;
    }

	public static void showRecordDialog(MaintenancesActivity act, ItemType maintenanceItemType,
            int typeId, String description, boolean isPrimary) {

		Bundle args = new Bundle();
		args.putSerializable("maintenanceItemType", maintenanceItemType);
		args.putInt("maintenanceItemId", typeId);
		args.putString("maintenanceItemLabel", description);
		// The isPrimary flag travels as "isEdit" and becomes the registry's third constructor
		// argument.
		args.putBoolean("isEdit", isPrimary);
		MaintenanceNewRecordDialogFragment frag = new MaintenanceNewRecordDialogFragment();
		frag.setArguments(args);
		FragmentManager fm = act.getFragmentManager();
		frag.show(fm, "MaintenancesNewRecordDialogFragment");
	}

	public static final int NO_ID;

	public ItemStateRegistry recordState;
	public ItemType maintenanceItemType;
	
	public RecyclerView recyclerView;
	public MaintenanceRecordAdapter adapter;
	public MaintenanceItemLoadTask loadTask;
	public LoadState status = LoadState.NOT_EXECUTED;
	public ProgressBar progressBar;
	public MaintenancesActivity.MaintenancesHeadlessFragment headless;
	public Button okButton;

	@Override
	public void onChange() {
		if (headless != null) headless.scheduleExpiry();
	}
	
	/** Aggiorna adapter, visibilita' della progress bar e stato del pulsante OK. */
    public void refreshViews() {
        MaintenancesActivity act = (MaintenancesActivity) this.getActivity();
        // Skipped when the activity is gone or not resumed, so no view is touched outside the
        // visible lifecycle.
        if (act == null || !act.resumed) return;

		adapter.notifyDataSetChanged();

		// NOT_EXECUTED and ONGOING both count as loading: progress bar shown and list hidden. Any
		// other state shows the list.
		boolean loading = (status == LoadState.NOT_EXECUTED || status == LoadState.ONGOING);
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);

		updateOkButton();
	}

	/** Abilita il pulsante OK solo se i dati inseriti sono validi.
     *
     * @return <b>true</b> se e' possibile salvare il record, altrimenti <b>false</b>.
     */
	public boolean updateOkButton() {
        ItemStateRegistry state = recordState;
        SparseArray itemStates = state.primaryStates;

        // With no item states at all, OK stays disabled without further checks.
        boolean res = itemStates.size() != 0;

        if (res) {
            // Opzionali, ma inclusi nel calcolo se compilati.
            String details = state.primaryRef.timeWorked;
            // Time worked is optional: empty passes. Text must parse as a Java double, so "1.5"
            // passes and "1,5" disables OK.
            if (!TextUtils.isEmpty(details)) {
                try {
                    Double.parseDouble(details);
                }
                catch (NumberFormatException e) {
                    res = false;
                }
            }

            QuantityValue costs = state.primaryRef.processedQuantity;
            // A missing quantity is accepted; only a present, invalid one blocks saving.
            if (costs != null && !costs.isValid()) res = false;

            // Almeno una selezionata, e tutte le selezionate valide.
            boolean hasSelectedItems = false;
            boolean allQuantitiesValid = true;
            // Unselected items are ignored even with bad hours. The loop stops at the first
            // selected item whose hours fail to parse.
            for (int i=0; i<itemStates.size(); i++) {
                MaintenanceReport item = (MaintenanceReport) itemStates.valueAt(i);
                if (item.selected) {
                    hasSelectedItems = true;

                    details = item.hours;
                    if (!TextUtils.isEmpty(details)) {
                        try {
                            Double.parseDouble(details);
                        }
                        catch (NumberFormatException e) {
                            allQuantitiesValid = false;
                            break;
                        }
                    }
                }
            }

            // All three conditions must hold: header fields valid, at least one item selected, and
            // every selected item's hours valid.
            res = res && hasSelectedItems && allQuantitiesValid;
        }

        okButton.setEnabled(res);
        return res;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		if (loadTask != null) {
			// Cancelled so a late result cannot update a dialog that is closing.
			loadTask.cancel(true);
		}
		
		// Clearing the shared registry makes the next opening start from a fresh state instead of
		// reusing these edits.
		headless.historyAdapter = null;
		onChange();
		
		super.onCancel(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		maintenanceItemType = (ItemType) getArguments().getSerializable("maintenanceItemType");
		Activity ctx = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		headless = ((MaintenancesActivity)getActivity()).headlessFragment;

		// Crea (oppure recupera) lo stato per l'elemento scelto.
		int typeId = getArguments().getInt("maintenanceItemId");

		// A registry for another item id is replaced. Example: reopening for id 7 while the
		// registry has kind 7 keeps earlier selections; opening id 9 discards them.
		if (headless.historyAdapter == null || headless.historyAdapter.kind != typeId) {
			headless.historyAdapter = new ItemStateRegistry(getArguments().getString("maintenanceItemLabel"),
					typeId, getArguments().getBoolean("isEdit"));
		}

		recordState = headless.historyAdapter;

		// Inflate la view.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View mainView = inflater.inflate(R.layout.dialog_fragment_recyclerview_no_horizontal_margin, null);

		//Connessione con la recyclerView.
		recyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);

		progressBar = (ProgressBar) mainView.findViewById(R.id.progressbar);

		// Creazione del LayoutManager.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		// Inizializzazione dell'adapter.
		MaintenanceRecordAdapter adapter = new MaintenanceRecordAdapter();
		// Disabled-row colours come from resources through the application context, not the
		// dialog's activity.
		adapter.disabledNormalBackground = ContextCompat.getColor(MyApplication.appContext, R.color.maintenances_new_record_fragment_disabled_normal_background);
		adapter.disabledDeletedBackground = ContextCompat.getColor(MyApplication.appContext, R.color.maintenances_new_record_fragment_disabled_deleted_background);
		adapter.state = recordState;
		// The dialog is passed to the adapter as its change tracker.
		adapter.changeTracker = this;
		this.adapter = adapter;
		// Passa l'adapter alla RecyclerView.
		recyclerView.setAdapter(adapter);

		// Scrolling counts as user activity and postpones expiry through onChange.
		recyclerView.addOnScrollListener(new RecyclerScrollListener(this::onChange));
		
		builder.setView(mainView);

		// Pulsanti.
		builder.setNegativeButton(R.string.annulla, (d, which) -> {
			headless.historyAdapter = null;
			onChange();
		});
		// No listener here: the default one would close the dialog, and it is replaced once the
		// button exists.
		builder.setPositiveButton(R.string.ok, null);
		// Delete is offered only for a multiSelect registry. The bundle carries the item type and
		// the selection's sync key, and the registry is cleared before confirmation.
		if (recordState.multiSelect) builder.setNeutralButton(R.string.delete, (d, which) -> {
			// the session is deleted by the activity once confirmed (dialog result 1)
			Bundle bundle = new Bundle();
			bundle.putSerializable("maintenanceItemType", maintenanceItemType);
			bundle.putString("sessionSyncKey", recordState.selection.syncKey);
			headless.historyAdapter = null;
			ConfirmDialogFragment.showConfirm(getActivity(), R.string.delete, R.string.maintenances_new_record_fragment_delete_confirm, 1, bundle);
		});

		AlertDialog dialog = builder.create();
		// AlertDialog's buttons are only reachable through getButton once the dialog has been
		// shown.
		dialog.show();

		// Sostituisce l'OnClickListener del pulsante OK per non far chiudere automaticamente il dialog.
		okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(new ActionClickListener(this, (byte) 8));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.rosso_scuro));

		dialog.setCanceledOnTouchOutside(false);
		UiUtils.configureDialogWindow(dialog.getWindow(), false);

		return dialog;
	}

	@Override
	public void onDetach() {
		headless = null;
		super.onDetach();
	}

	@Override
	public void onPause() {
		// Stopping the load on pause pairs with onResume starting a new one, so at most one task
		// runs per resume.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshViews();

		// Ricarica le registrazioni ad ogni resume.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		// The status is set before execute so later refreshViews calls keep the progress bar up
		// until the task reports back.
		status = LoadState.ONGOING;
		loadTask = new MaintenanceItemLoadTask(MaintenanceNewRecordDialogFragment.this);
		loadTask.execute(new Void[0]);
	}
}
