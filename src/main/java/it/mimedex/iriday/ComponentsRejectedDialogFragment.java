package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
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

import unnamed.ActionClickListener;
import unnamed.CancelClickListener;
import unnamed.ChangeTracker;
import unnamed.DebugChecks;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.MenuButtonHolder;
import unnamed.RecyclerScrollListener;

/**
 * Dialog listing the components of a single article stage. The selection is stored in the
 * controller so it survives recreation of the dialog.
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

  public LavoriActivity.LavoriState controller;
  public ComponentsLoadTask loadTask;

  public GroupKey stageItem;
  public boolean busy = false;
  public ArticleStage component;

  // Selezione
  public MenuButtonHolder selectionState;

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // Item che ha generato l'apertura del dialog
    LavoriActivity activity = (LavoriActivity) getActivity();
    controller = activity.headless;
    Bundle arguments = getArguments();
    stageItem = (GroupKey) arguments.getSerializable("articleStageItemKey");
    // Groups are not supported; a debug failure is raised and no dialog is returned.
    if (stageItem.isGroup())
    {
      DebugChecks.fail("ComponentsRejectedDialogFragment non implementato sui gruppi");
      return null;
    }

    component = (ArticleStage) controller.stagesById.get(stageItem.id);
    // If the stage no longer exists, the dialog dismisses itself but still returns an empty
    // dialog.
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
      selectionState = controller.rejectedSelection;
      selectionState.dialog = this;
    }
    else
    {
      selectionState = new MenuButtonHolder();
      selectionState.selected = new SparseArray<>();
      selectionState.item = stageItem;
      selectionState.dialog = this;
      controller.rejectedSelection = selectionState;
    }
    adapter = new RejectedComponentsAdapter(selectionState, controller, this);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerScrollListener(this::onChange));

    // Imposto title e content
    builder.setCustomTitle(titoloView);
    builder.setView(content);

    // Impostazioni del tipo di dialog
    builder.setPositiveButton(R.string.ok, null);
    builder.setNegativeButton(R.string.annulla, new CancelClickListener(this, (byte) 1));

    // Creo il dialog
    AlertDialog dialog = builder.create();
    dialog.show();
    okButton =
        dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(this, (byte) 2));
    dialog.setCanceledOnTouchOutside(false);
    UiUtils.configureDialogWindow(dialog.getWindow(), false);

    return dialog;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // Cancelling drops the stored selection, so the next opening starts empty.
    controller.rejectedSelection = null;
    super.onCancel(dialog);
  }

  @Override
  public final void onDetach()
  {
    controller = null;
    component = null;
    super.onDetach();
  }

  @Override
  public final void onChange()
  {
    // Does nothing once detached, because onDetach clears the controller.
    if (controller != null) controller.scheduleExpiry();
  }

  @Override
  public final void onPause()
  {
    // Unlike the document fragment, this cancel may interrupt the load. onResume always starts a
    // fresh one.
    if (loadTask != null) loadTask.cancel(true);
    super.onPause();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    loadTask = new ComponentsLoadTask(this);
    loadTask.execute();
  }
}
