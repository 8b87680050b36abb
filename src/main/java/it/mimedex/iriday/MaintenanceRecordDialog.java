/*
 * Dialog fragment for entering or editing a maintenance record. onCreateDialog builds an
 * AlertDialog around a RecyclerView whose MaintenanceAdapter edits a SparseStateHolder, and that
 * holder is shared with the owning activity's headlessFragment. onResume starts a
 * MaintenanceItemTask and marks loadStatus ONGOING; onPause and onCancel cancel the task.
 * refreshLoadingState switches between the progress bar and the list according to loadStatus, then
 * re-runs validateInput, which enables or disables the OK button. Cancelling discards the shared
 * form data and, through onChange, asks the headless fragment to schedule a refresh.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import androidx.appcompat.app.AlertDialog;
import unnamed.ClickListener;
import unnamed.DebugLog;
import unnamed.ItemType;
import unnamed.MaintenanceAdapter;
import unnamed.MaintenanceDialogClickListener;
import unnamed.MaintenanceEntry;
import unnamed.ChangeTracker;
import unnamed.ScrollActionDispatcher;
import unnamed.StringUtils;
import unnamed.TaskState;
import unnamed.UiUtils;

@SuppressWarnings("JavaDoc")
public class MaintenanceRecordDialog extends DialogFragment implements ChangeTracker {
  public static final int NO_VALUE = 0;
  /**
   * Set in onCreateDialog and cleared in onDetach; onChange checks it for null, so a call after
   * detach does nothing.
   */
  public MaintenancesActivity.MaintenancesHeadlessFragment activityState;

  public SparseStateHolder formData;
  /**
   * NOT_EXECUTED and ONGOING both count as loading in refreshLoadingState, so the list stays
   * hidden until this holds another state.
   */
  public TaskState loadStatus = TaskState.NOT_EXECUTED;
  public MaintenanceItemTask loadTask;
  public Button positiveButton;
  public RecyclerView recyclerView;
  public MaintenanceAdapter adapter;
  public ProgressBar progressBar;
  public ItemType maintenanceItemType;
  
  public static void show(final MaintenancesActivity ownerActivity, final ItemType maintenanceItemType,
      final int cardinality, final String maintenanceItemLabel, final boolean enabled) {
    final MaintenanceRecordDialog dialog = new MaintenanceRecordDialog();
    final Bundle args = new Bundle();
    args.putSerializable("maintenanceItemType", maintenanceItemType);
    args.putInt("maintenanceItemId", cardinality);
    args.putString("maintenanceItemLabel", maintenanceItemLabel);
    args.putBoolean("isEdit", enabled);
    dialog.setArguments(args);
    dialog.show(ownerActivity.getFragmentManager(), "MaintenancesNewRecordDialogFragment");
  }
  
  @Override
  public final void onChange() {
    if (activityState != null) {
      activityState.scheduleRefresh();
    }
  }
  
  /**
   * @return Restituisce {@code false} se l'input risulta formalmente invalido.
   */
  public final boolean validateInput() {
    // controllo i valori inseriti
    boolean formIsValid;
    // A holder with no secondary entries is never valid, whatever the other fields hold.
    if (formData.secondaryFlags.size() == 0) {
      formIsValid = false;
    } else {
      // controllo la quantità usata
      formIsValid = true;
      // A blank amount is accepted; a non-blank one must parse as a double, so "1,5" throws and
      // fails the form while "1.5" passes.
      if (!StringUtils.isBlank(formData.firstList.amount)) {
        try {
          Double.parseDouble(formData.firstList.amount);
        } catch (NumberFormatException e) {
          formIsValid = false;
        }
      }
      if (formIsValid && formData.firstList.option != null) {
        formIsValid = formData.firstList.option.isUsable();
      }
      if (formIsValid) {
        // controllo le checked e le corrispondenti quantità (una quantità vuota è ammessa)
        final int count = formData.secondaryFlags.size();
        boolean atLeastOneChecked = false;
        boolean valuesValid = true;
        // Only selected entries are checked. With one selected entry holding "2" and an unselected
        // one holding "abc", the form is valid. The loop stops at the first selected value that
        // does not parse.
        for (int i = 0; i < count; i++) {
          final MaintenanceEntry entry = (MaintenanceEntry) formData.secondaryFlags.valueAt(i);
          if (entry.selected) {
            atLeastOneChecked = true;
            if (!StringUtils.isBlank(entry.value)) {
              try {
                Double.parseDouble(entry.value);
              } catch (NumberFormatException e) {
                valuesValid = false;
                break;
              }
            }
          }
        }
        // Validity needs at least one selected entry as well as parseable values, so a form with
        // every entry unselected keeps OK disabled.
        formIsValid = atLeastOneChecked && valuesValid;
      }
    }
    
    // This uses positiveButton, which is assigned in onCreateDialog, so validation must not run
    // before the dialog has been built.
    positiveButton.setEnabled(formIsValid);
    return formIsValid;
  }
  
  public final void refreshLoadingState() {
    // Skipped while the activity is gone or not resumed, so the views are not touched then; the
    // next onResume calls this again.
    final BaseMesActivity activity = (MaintenancesActivity) getActivity();
    // non eseguo l'update se l'Activity è stata distrutta
    if (activity == null || !activity.resumed) {
      return;
    }
    adapter.refreshItems();
    final boolean loading = (loadStatus == TaskState.NOT_EXECUTED || loadStatus == TaskState.ONGOING);
    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
    validateInput();
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    // Dropping the shared form data makes the next onCreateDialog build a fresh SparseStateHolder
    // instead of reusing the cancelled input.
    activityState.formData = null;
    onChange();
    super.onCancel(dialog);
  }

  @Override
  public final Dialog onCreateDialog(final Bundle savedInstanceState) {
    maintenanceItemType = (ItemType) getArguments().getSerializable("maintenanceItemType");
    
    final Activity activity = getActivity();
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    activityState = ((MaintenancesActivity) getActivity()).headlessFragment;
    final int maxSize = getArguments().getInt("maintenanceItemId");
    // Existing form data is reused only when its maxSize equals the "maintenanceItemId" argument,
    // so reopening for the same value keeps earlier input. Any other value replaces the data with
    // a holder built from the label and isEdit arguments.
    if (activityState.formData == null || activityState.formData.maxSize != maxSize) {
      final String rowsCardinality = getArguments().getString("maintenanceItemLabel");
      final boolean enabled = getArguments().getBoolean("isEdit");
      activityState.formData = new SparseStateHolder(rowsCardinality, maxSize, enabled);
    }
    formData = activityState.formData;
    
    // inizializzo il dialog
    final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_recyclerview_no_horizontal_margin,
        null);
    recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);
    progressBar = (ProgressBar) dialogView.findViewById(R.id.progressbar);
    final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
        LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(mLayoutManager);
    adapter = new MaintenanceAdapter(formData, this);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new ScrollActionDispatcher(this, 5));
    builder.setView(dialogView);
    builder.setNegativeButton(R.string.annulla, new MaintenanceDialogClickListener(this, 0));
    // No listener is passed here. The click listener is set on the Button after show(), because
    // getButton returns null before the dialog is shown and a builder listener would dismiss the
    // dialog on every click, even with invalid input.
    builder.setPositiveButton(R.string.ok, null);
    // The delete button is offered only when the form was opened with isEdit true.
    if (formData.enabled) {
      builder.setNeutralButton(R.string.delete, new MaintenanceDialogClickListener(this, 1));
    }
    final AlertDialog dialog = builder.create();
    dialog.show();
    positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    positiveButton.setOnClickListener(new ClickListener(this, 8));
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(MyApplication.appContext,
        R.color.rosso_scuro));
    // evito che venga chiuso se premo fuori
    dialog.setCanceledOnTouchOutside(false);
    // configurazione aggiuntiva
    UiUtils.configureDialogWindow(dialog.getWindow(), false);
    return dialog; 
  }

  @Override
  public final void onDetach() {
    activityState = null;
    super.onDetach();
  }

  @Override
  public final void onPause() {
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Runs before the new task is started, so on the first resume loadStatus is still NOT_EXECUTED
    // and the progress bar is shown.
    refreshLoadingState();
    // Any earlier task is cancelled before being replaced, so loadTask only refers to the latest
    // one.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    loadStatus = TaskState.ONGOING;
    loadTask = new MaintenanceItemTask(this);
    loadTask.execute();
  }
  
  static {
    DebugLog.makeLogTag("MaintNewDF");
  }
}
