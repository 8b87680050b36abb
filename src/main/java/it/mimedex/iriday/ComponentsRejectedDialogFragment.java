/*
 * Shows a dialog that lists the components of one non-group article stage, lets the operator enter
 * rejected quantities per causal, and saves them as rows inserted in one content provider batch.
 * onCreateDialog finds the stage in the activity's headless controller, builds the list and shares
 * a RejectedSelection with the controller, so a recreated dialog keeps the typed values. onResume
 * starts a RejectedComponentsLoadTask and onPause cancels it. showComponents puts loaded rows into
 * the shared selection, and updateOkButton ties OK to the selection's validity. confirmRejections
 * collects each nonzero quantity, inserts the rows under DatabaseHelper.lock, then reloads, starts
 * a sync and dismisses.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.QuantityValue;
import unnamed.RejectedComponentRow;
import unnamed.RejectedSelection;
import unnamed.AppSettings;
import unnamed.BigDecimalUtils;
import unnamed.ComponentRejectedQuantity;
import unnamed.ComponentRejection;
import unnamed.DatabaseHelper;
import unnamed.TimeSync;
import unnamed.CancelClickListener;
import unnamed.ChangeTracker;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.RecyclerScrollListener;

/**
 * Implements ChangeTracker so that list scrolling and the OK click both reach onChange, which
 * reschedules the controller's expiry.
 */
public class ComponentsRejectedDialogFragment
    extends DialogFragment
    implements ChangeTracker
{
  static
  {
    DebugLog.makeLogTag("CompRejectedDF");
  }

  public RejectedComponentsAdapter adapter;
  public RecyclerView recyclerView;
  public ProgressBar progressBar;
  public Button okButton;

  /**
   * Headless state of LavoriActivity, set in onCreateDialog and cleared in onDetach, which is why
   * onChange checks it for null.
   */
  public LavoriActivity.LavoriState controller;
  public RejectedComponentsLoadTask loadTask;

  /**
   * Key read from the "articleStageItemKey" argument; keys that are groups are refused when the
   * dialog is created.
   */
  public GroupKey stageItem;
  public boolean busy = false;
  /**
   * Stage looked up by the key's id in the controller's articlesById map; when it is absent the
   * dialog dismisses at once.
   */
  public ArticleStage component;

  // Selezione
  public RejectedSelection selectionState;

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // Item che ha generato l'apertura del dialog
    LavoriActivity activity = (LavoriActivity) getActivity();
    controller = activity.headless;
    Bundle arguments = getArguments();
    // Without arguments, or without this key, a NullPointerException is thrown here or on the next
    // line.
    stageItem = (GroupKey) arguments.getSerializable("articleStageItemKey");
    // Groups are not handled: the error is logged and no Dialog is returned.
    if (stageItem.isGroup())
    {
      ErrorLogger.logError("ComponentsRejectedDialogFragment non implementato sui gruppi");
      return null;
    }

    component = (ArticleStage) controller.articlesById.get(stageItem.id);
    // When the stage is no longer in the controller's map, the fragment dismisses itself but still
    // returns an empty built dialog.
    if (component == null)
    {
      dismiss();
      return builder.create();
    }

    LayoutInflater inflater = getActivity().getLayoutInflater();

    // Costruisco il titolo
    View titoloView = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
    ((TextView) titoloView.findViewById(R.id.titoloTV)).setText(component.getLabel());
    ((TextView) titoloView.findViewById(R.id.sottotitoloTV)).setText(R.string.components_rejected_dialog_subtitle);

    // Corpo: lista
    View content = inflater.inflate(R.layout.dialog_fragment_recyclerview, null);
    recyclerView = (RecyclerView) content.findViewById(R.id.recyclerView);
    progressBar = (ProgressBar) content.findViewById(R.id.progressbar);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    // Stato selezione: ripreso dal controller se il dialog viene ricreato
    if (savedInstanceState != null)
    {
      // The controller's selection must still be set, so it must not have been cleared by
      // onCancel. It is rebound to this new instance because the dialog it pointed to belonged to
      // the previous fragment.
      selectionState = controller.rejectedSelection;
      selectionState.dialog = this;
    }
    else
    {
      selectionState = new RejectedSelection();
      selectionState.item = stageItem;
      selectionState.dialog = this;
      // Kept on the controller so that the branch above can pick it up when the dialog is
      // recreated.
      controller.rejectedSelection = selectionState;
    }
    adapter = new RejectedComponentsAdapter(selectionState, controller, this);
    recyclerView.setAdapter(adapter);
    // Each scroll counts as user activity and pushes back the controller's expiry through
    // onChange.
    recyclerView.addOnScrollListener(new RecyclerScrollListener(this::onChange));

    // Imposto title e content
    builder.setCustomTitle(titoloView);
    builder.setView(content);

    // Impostazioni del tipo di dialog
    builder.setPositiveButton(R.string.ok, null);
    builder.setNegativeButton(R.string.annulla, new CancelClickListener(this, (byte) 1));

    // Creo il dialog
    AlertDialog dialog = builder.create();
    // The dialog is shown before getButton is called, because AlertDialog creates its buttons only
    // when it is shown.
    dialog.show();
    okButton =
        dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    // The click listener is set directly on the button, replacing the null listener given to the
    // builder, so the AlertDialog does not close by itself and invalid input can keep it open.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> confirmRejections());
    dialog.setCanceledOnTouchOutside(false);
    UiUtils.configureDialogWindow(dialog.getWindow(), false);

    return dialog;
  }

  /** OK is enabled while every typed quantity can be read. */
  public final void updateOkButton()
  {
    // okButton is null until onCreateDialog has shown the dialog, hence the null check.
    if (okButton != null) okButton.setEnabled(selectionState.isValid());
  }

  /** The loaded component rows are shown in place of the progress bar. */
  public final void showComponents(ArrayList<RejectedComponentRow> rows)
  {
    // Rows are stored in the shared selection header, where the adapter reads them, before the
    // progress bar gives way to the list.
    selectionState.header.rows = rows;
    progressBar.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
    adapter.notifyDataSetChanged();
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // Dropping the shared selection on cancel makes the next opening start with a new, empty
    // selection.
    controller.rejectedSelection = null;
    super.onCancel(dialog);
  }

  @Override
  public final void onDetach()
  {
    // Drops the references to the activity's state once detached; onChange tolerates the null
    // controller.
    controller = null;
    component = null;
    super.onDetach();
  }

  @Override
  public final void onChange()
  {
    if (controller != null) controller.scheduleExpiry();
  }

  @Override
  public final void onPause()
  {
    // cancel(true) may interrupt a running load. onResume always creates a new task, because an
    // AsyncTask runs only once.
    if (loadTask != null) loadTask.cancel(true);
    super.onPause();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    loadTask = new RejectedComponentsLoadTask(this);
    loadTask.execute();
  }

  /**
   * OK: saves one rejected quantity row per component and causal with a nonzero quantity (was the
   * click hub's action 2).
   */
  private void confirmRejections()
  {
    ComponentsRejectedDialogFragment dialog = this;
    // The click counts as activity, and the keyboard is hidden before the input is checked.
    dialog.onChange();
    UiUtils.hideKeyboard(dialog.okButton);
    // Invalid input only disables OK and leaves the dialog open; updateOkButton can enable it
    // again later.
    if(!dialog.selectionState.isValid()) {
       if(dialog.okButton != null) {
          dialog.okButton.setEnabled(false);
       }
    } else {
       ArrayList<ComponentRejectedQuantity> rejectedQuantities = new ArrayList<>();
       ArrayList components = dialog.selectionState.header.rows;
       for(Object item : components) {
          RejectedComponentRow component = (RejectedComponentRow)item;
          // Rejections are keyed by the base article id for group items and by the article id
          // otherwise.
          int key;
          if(dialog.stageItem.isGroup()) {
             key = component.baseArticleId;
          } else {
             key = component.articleId;
          }

          ComponentRejection rejection = (ComponentRejection)((SparseArray)dialog.selectionState.rejections).get(key);
          // A component with no rejection entry or an empty causal map adds nothing.
          if(rejection != null && rejection.quantitiesByCausal != null && rejection.quantitiesByCausal.size() != 0) {
             for(int i = 0; i < rejection.quantitiesByCausal.size(); i++) {
                int causalId = rejection.quantitiesByCausal.keyAt(i);
                QuantityValue quantity = rejection.quantitiesByCausal.valueAt(i);
                // Zero quantities are skipped. Example: causals {3: 2, 5: 0} for one component
                // produce a single row, with causalId 3 and the scaled value of 2.
                if(!BigDecimalUtils.isZero(quantity.value)) {
                   if(dialog.stageItem.isGroup()) {
                      ErrorLogger.logError("ComponentsRejectedDialogFragment non implementato sui gruppi");
                      return;
                   }

                   ComponentRejectedQuantity rejected = new ComponentRejectedQuantity();
                   rejectedQuantities.add(rejected);
                   rejected.parentArticleStageId = dialog.stageItem.id;
                   rejected.articleId = component.articleId;
                   // The database receives the long scaledValue, while the zero test above used
                   // value.
                   rejected.quantity = quantity.scaledValue;
                   rejected.causalId = causalId;
                }
             }
          }
       }

       LavoriActivity activity = (LavoriActivity)dialog.getActivity();
       GroupKey stageItem = dialog.stageItem;
       // Records the edited stage on the controller before the topic is reloaded below.
       activity.headless.stageKey = stageItem;
       Integer userId = activity.headless.getUserId();
       // While the lock is held, the DbVersion taken and the batch written form one step with
       // respect to any other code using DatabaseHelper.lock.
       synchronized(DatabaseHelper.lock) {
          ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
          ArrayList<ContentProviderOperation> operations = new ArrayList<>();
          // A single ContentValues carries the columns shared by every row: the same UserId,
          // Timestamp, DbVersion and SyncState. The per-row columns are overwritten on each pass,
          // so every insert has all of them set.
          ContentValues values = new ContentValues();
          long dbVersion = DatabaseHelper.incrementActualDbVersion();
          long timestamp = TimeSync.getTime();
          values.put("UserId", userId);
          values.put("Timestamp", Long.valueOf(timestamp));
          values.put("DbVersion", Long.valueOf(dbVersion));
          values.put("SyncState", Integer.valueOf(1));
          // With no nonzero quantity the loop adds nothing, yet the DbVersion has already been
          // incremented and the dialog still reloads and closes.
          for(ComponentRejectedQuantity rejected : rejectedQuantities) {
             values.put("ParentArticleStageId", Integer.valueOf(rejected.parentArticleStageId));
             values.put("ArticleId", Integer.valueOf(rejected.articleId));
             values.put("Quantity", Long.valueOf(rejected.quantity));
             values.put("CausalId", Integer.valueOf(rejected.causalId));
             // Each inserted row gets its own new SyncKey.
             values.put("SyncKey", AppSettings.newSyncKey());
             operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.ARTICLE_REJECTED_QUANTITIES.getUri()).withValues(values).build());
          }

          // A failed batch is logged and the dialog stays open; nothing is reloaded or dismissed.
          try {
             contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
          } catch (RemoteException | OperationApplicationException e) {
             ErrorLogger.saveException(e, true);
             return;
          }
       }

       // Reached only once the batch has been applied, and run outside the lock.
       activity.showProgress();
       activity.headless.reloadTopic();
       new MainSync().syncNow();
       dialog.controller.pendingAction = null;
       dialog.dismiss();
    }
  }
}
