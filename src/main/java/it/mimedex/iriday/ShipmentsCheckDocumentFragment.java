/*
 * Shows one shipment-check document: its rows in a list filtered by a search field, which takes
 * typed text or a camera barcode, plus buttons to add an article, toggle completion, edit notes,
 * open the records history and show a status legend. The document id comes from the
 * "accountingDocumentId" argument. onResume and reloadRows start a ShipmentCheckLoader with the
 * current search text, and onPause cancels it. Most clicks first reschedule the headless
 * controller's expiry. Editing actions depend on editable and on the model's completed state,
 * which updateButtons reflects. setCompleted writes the completion columns under
 * DatabaseHelper.lock, then rereads the check, refreshes buttons and rows and shows a popup.
 * showArticleDialog decides which dialog a tapped article group opens.
 */
package it.mimedex.iriday;

import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.ActionClickListener;
import unnamed.ChannelState;
import unnamed.CheckDocumentAdapter;
import unnamed.TimeSync;
import unnamed.ColorIds;
import unnamed.ContentListener;
import unnamed.GroupControlSummary;
import unnamed.ItemEntry;
import unnamed.DebugLog;
import unnamed.PaddingState;
import unnamed.PopupMessage;
import unnamed.SaveResult;
import unnamed.AlertHelper;
import unnamed.EnterKeyListener;
import unnamed.ItemBatch;
import unnamed.DatabaseHelper;
import unnamed.WindowInsetsHelper;

/**
 * Handles the clicks of its own buttons in onClick, switching on the view id.
 */
public class ShipmentsCheckDocumentFragment extends Fragment
    implements View.OnClickListener
{
  static
  {
    DebugLog.makeLogTag("ShipmCheckDocFrgm");
  }

  /**
   * ID del documento.
   */
  public int documentId;

  /**
   * Decides whether the add, completion and note actions work; updateButtons must run after it
   * changes for the buttons to follow.
   */
  public boolean editable;

  /**
   * The loaded document (emission number, check, rows); ShipmentCheckLoader fills it.
   */
  public final ChannelState model;

  public ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment controller;
  public ProgressBar progressBar;
  public RecyclerView recyclerView;
  public TextView emptyText;
  public CheckDocumentAdapter adapter;
  public ShipmentCheckLoader loadTask;
  /**
   * One-shot flag: reloadRows passes it to the next loader and clears it straight away, so only
   * that load sees it.
   */
  public boolean resetFilter;

  // Top bar
  public ImageView statusImage;
  public View statusBadge;
  public ImageView lockImage;
  public TextView emissionNumberText;
  public EditText searchField;
  public PopupMessage popup;

  // Pulsanti
  public ImageView addArticleButton;
  public ImageView completionButton;
  public ImageView noteButton;
  public View noteBadge;
  public ImageView recordsHistoryButton;

  public ShipmentsCheckDocumentFragment()
  {
    // Created in the constructor, so the final model exists before onCreateView hands it to the
    // adapter.
    model = new ChannelState();
  }

  /**
   * Reads the panel's current padding and gives it to a PaddingState installed as the insets
   * listener, then asks for insets through ColorIds.requestInsets. Turning off clipToPadding on a
   * RecyclerView lets its rows draw into the padded area. onCreateView uses this method for the
   * list and the empty view.
   */
  public static void applyWindowInsets(View panel)
  {
    if (panel instanceof RecyclerView)
      ((RecyclerView) panel).setClipToPadding(false);

    // Backup del padding originale
    int paddingLeft = panel.getPaddingLeft();
    int paddingTop = panel.getPaddingTop();
    int paddingRight = panel.getPaddingRight();
    int paddingBottom = panel.getPaddingBottom();

    ViewCompat.setOnApplyWindowInsetsListener(panel, new PaddingState(paddingLeft, paddingTop, paddingRight, paddingBottom,
        (byte) 10));
    ColorIds.requestInsets(panel);
  }

  @Override
  public final void onClick(View source)
  {
    int id = source.getId();
    switch (id)
    {
      case R.id.clearSearchIV:
        // The text is cleared and focus moved only when there is text, so an empty field gets no
        // extra text change.
        if (!TextUtils.isEmpty(searchField.getText()))
        {
          searchField.setText("");
          searchField.requestFocus();
        }
        break;
      case R.id.addArticleIV:
        controller.scheduleExpiry();
        // Adding is allowed only on an editable document that is not completed, which matches the
        // enabled state updateButtons gives addArticleButton.
        if (editable && !model.isCompleted())
        {
          Activity activity = getActivity();
          ArticleSearchDialogFragment dialog = new ArticleSearchDialogFragment(0);
          Bundle arguments = new Bundle();
          arguments.putInt("accountingDocumentId", documentId);
          // model.address is passed under the "emissionNumber" key.
          arguments.putString("emissionNumber", model.address);
          dialog.setArguments(arguments);
          dialog.show(activity.getFragmentManager(), "ShipmentsCheckArticleSearchDialogFragment");
        }
        break;
      case R.id.completionIV:
        controller.scheduleExpiry();
        // Asks for the opposite of the current state: a completed document is reopened, any other
        // is completed.
        if (editable) setCompleted(!model.isCompleted());
        break;
      case R.id.noteIV:
        controller.scheduleExpiry();
        if (editable)
        {
          Activity activity = getActivity();
          GroupControlSummary check = model.listener;
          // When there is no check yet, the note dialog gets null notes.
          String notes = check != null ? check.notes : null;
          ShipmentCheckNoteDialog dialog = new ShipmentCheckNoteDialog(0);
          Bundle arguments = new Bundle();
          arguments.putInt("accountingDocumentId", documentId);
          arguments.putString("emissionNumber", model.address);
          arguments.putString("notes", notes);
          dialog.setArguments(arguments);
          dialog.show(activity.getFragmentManager(), "ShipmentsCheckNoteDialogFragment");
        }
        break;
      case R.id.scanIV:
        // From API 23 the camera permission must already be granted; if it is not, only a toast is
        // shown and no permission is requested here.
        if (Build.VERSION.SDK_INT >= 23 &&
            ContextCompat.checkSelfPermission(MyApplication.appContext, android.Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED)
          Toast.makeText(getActivity(), R.string.pin_prompt_fragment_toast_camera_permesso, Toast.LENGTH_LONG).show();
        else
        {
          // The expiry is cancelled, not rescheduled, before the camera activity starts.
          controller.cancelExpiry();
          controller.loadCameraSettings();
          Intent cameraIntent = new Intent(getActivity(), BarcodeCameraActivity.class);
          cameraIntent.putExtra("CAMERA_ID", controller.cameraId);
          cameraIntent.putExtra("CAMERA_FACING", controller.cameraType);
          // Request code 100 is the one onActivityResult matches to read the scanned barcode.
          startActivityForResult(cameraIntent, 100);
        }
        break;
      case R.id.recordsHistoryIV:
      {
        controller.scheduleExpiry();
        // The cast needs a ShipmentsCheckActivity host; a null activity skips the navigation.
        ShipmentsCheckActivity activity = (ShipmentsCheckActivity) getActivity();
        if (activity != null)
        {
          ShipmentsCheckHistoryFragment fragment = new ShipmentsCheckHistoryFragment();
          Bundle arguments = new Bundle();
          arguments.putInt("accountingDocumentId", documentId);
          fragment.setArguments(arguments);
          android.app.FragmentManager fragmentManager = activity.getFragmentManager();
          FragmentTransaction transaction = fragmentManager.beginTransaction();
          transaction.replace(R.id.container, fragment, "ShipmentsCheckRecordsHistoryFragment");
          // Kept on the back stack so that Back returns to this document.
          transaction.addToBackStack(null);
          transaction.commit();
        }
        break;
      }
      case R.id.statusLegendIV:
      {
        controller.scheduleExpiry();
        android.app.FragmentManager fragmentManager = getActivity().getFragmentManager();
        new ShipmentsCheckLegendDialog(0).show(fragmentManager, "ShipmentsCheckStatusLegendDialogFragment");
        break;
      }
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
      case 100:
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("barcodeValue"))
        {
          String barcode = data.getStringExtra("barcodeValue");
          // The scanned value becomes the search text, so it goes through the search field's text
          // watcher just like typing.
          searchField.setText(barcode);
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
  {
    // The host must be a ShipmentsCheckActivity, whose headless fragment becomes the shared
    // controller.
    controller = ((ShipmentsCheckActivity) getActivity()).headlessFragment;
    Bundle arguments = getArguments();
    // getInt gives 0 when the argument is missing.
    documentId = arguments.getInt("accountingDocumentId");

    View view = inflater.inflate(R.layout.fragment_shipments_check_document, container, false);

    // Top bar
    statusImage = (ImageView) view.findViewById(R.id.documentStatusIV);
    statusBadge = view.findViewById(R.id.documentStatusBadgeV);
    lockImage = (ImageView) view.findViewById(R.id.documentLockIV);
    emissionNumberText = (TextView) view.findViewById(R.id.emissionNumberTV);

    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    emptyText = (TextView) view.findViewById(R.id.emptyView);
    emptyText.setText(R.string.shipments_check_document_fragment_empty);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    ContentListener contentListener = new ContentListener(this, (byte) 8);
    adapter = new CheckDocumentAdapter();
    adapter.clickListener = new ActionClickListener(adapter, (byte) 27);
    adapter.defaultTextColor = ContextCompat.getColor(MyApplication.appContext, R.color.shipments_check_document_fragment_not_in_document_color);
    adapter.errorTextColor = ContextCompat.getColor(MyApplication.appContext, R.color.shipments_check_document_fragment_invalid_unit_textcolor);
    // The adapter shares this fragment's model object, so whatever the loader writes into it
    // becomes what the list shows.
    adapter.model = model;
    adapter.listener = contentListener;
    recyclerView.setAdapter(adapter);

    // Barra di ricerca
    searchField = (EditText) view.findViewById(R.id.searchET);
    ((View) searchField).requestFocus();
    view.findViewById(R.id.clearSearchIV).setOnClickListener(this);
    view.findViewById(R.id.scanIV).setOnClickListener(this);
    view.findViewById(R.id.statusLegendIV).setOnClickListener(this);

    TextView popupText = (TextView) view.findViewById(R.id.popupTV);
    popup = new PopupMessage(popupText, popupText);

    // Pulsanti + e spunta chiusura documento
    View buttonContainer = view.findViewById(R.id.buttonContainer);
    addArticleButton = (ImageView) view.findViewById(R.id.addArticleIV);
    addArticleButton.setOnClickListener(this);
    completionButton = (ImageView) view.findViewById(R.id.completionIV);
    noteButton = (ImageView) view.findViewById(R.id.noteIV);
    noteBadge = view.findViewById(R.id.noteBadgeV);
    recordsHistoryButton = (ImageView) view.findViewById(R.id.recordsHistoryIV);

    completionButton.setOnClickListener(this);
    noteButton.setOnClickListener(this);
    recordsHistoryButton.setOnClickListener(this);

    // Runs once at creation so the buttons match editable and the model from the start;
    // setCompleted runs it again after every save.
    updateButtons();

    // Insets are applied only in edge-to-edge mode. The list and the empty view go through
    // applyWindowInsets, and the button bar and top bar get their own PaddingState, each built
    // from the padding read just before it.
    if (ColorIds.isEdgeToEdge())
    {
      applyWindowInsets(recyclerView);
      applyWindowInsets(emptyText);

      int paddingLeft = buttonContainer.getPaddingLeft();
      int paddingTop = buttonContainer.getPaddingTop();
      int paddingRight = buttonContainer.getPaddingRight();
      int paddingBottom = buttonContainer.getPaddingBottom();
      ViewCompat.setOnApplyWindowInsetsListener(buttonContainer,
          new PaddingState(paddingLeft, paddingTop, paddingRight, paddingBottom, (byte) 8));
      ColorIds.requestInsets(buttonContainer);

      View topBarLayout = view.findViewById(R.id.topBarLayout);
      int topPaddingLeft = topBarLayout.getPaddingLeft();
      int topPaddingTop = topBarLayout.getPaddingTop();
      int topPaddingRight = topBarLayout.getPaddingRight();
      int topPaddingBottom = topBarLayout.getPaddingBottom();
      ViewCompat.setOnApplyWindowInsetsListener(topBarLayout,
          new PaddingState(topPaddingLeft, topPaddingTop, topPaddingRight, topPaddingBottom, (byte) 9));
      ColorIds.requestInsets(topBarLayout);
    }

    searchField.setOnKeyListener(new EnterKeyListener((byte) 1));
    // BulkEntryWatcher receives every change to the search text, including the text set by a
    // barcode scan and the text cleared by the clear button.
    searchField.addTextChangedListener(new BulkEntryWatcher(this));
    return view;
  }

  public final void updateButtons()
  {
    // Every state comes from editable and the model: the ic_lock_open icon when completed and
    // ic_lock otherwise, the note badge only when the check has non-empty notes, and add only when
    // editable and not completed.
    completionButton.setImageResource(model.isCompleted() ? R.drawable.ic_lock_open : R.drawable.ic_lock);
    completionButton.setEnabled(editable);
    noteButton.setEnabled(editable);
    GroupControlSummary check = model.listener;
    noteBadge.setVisibility(TextUtils.isEmpty(check != null ? check.notes : null) ? View.GONE : View.VISIBLE);
    addArticleButton.setEnabled(editable && !model.isCompleted());
  }

  public final void showArticleDialog(ItemBatch group)
  {
    // Decides the dialog for a tapped group. Without enforceLimit the record dialog opens with the
    // default display unit. A flagged group gets the incompatible-rows dialog. Otherwise the valid
    // entries are counted: 0 gives the incompatible-rows dialog, 1 gives the record dialog for
    // that entry's unit, and 2 or more give a unit selection dialog.
    controller.scheduleExpiry();

    if (!group.enforceLimit)
    {
      // Uses the group's default display unit and passes true, where the single-entry case below
      // passes false.
      ShipmentsCheckRecordDialogFragment.show(getActivity(), documentId, group.articleId,
          group.defaultDisplayUnitId, true, null);
    }
    else if (group.isFlagged())
    {
      IncompatibleRowsDialogFragment.showDialog(getActivity(),
          group.hasProductionArticleRows,
          group.hasUnitMismatchRows,
          group.hasUnconvertibleUnitRows,
          documentId, group.articleId, null);
    }
    else
    {
      // Creo la lista dei selezionati
      ArrayList<ItemEntry> records = new ArrayList<>();
      // Only entries marked valid are candidates; the others count as if they were absent.
      for (ItemEntry record : group.entries)
        if (record.valid) records.add(record);
      // Casi da gestire
      switch (records.size())
      {
        case 0:
          // Propongo il dialog di errore
          IncompatibleRowsDialogFragment.showDialog(getActivity(),
              group.hasProductionArticleRows,
              group.hasUnitMismatchRows,
              group.hasUnconvertibleUnitRows,
              documentId, group.articleId, null);
          break;
        case 1:
        {
          // Ho un record e lo uso
          ItemEntry record = records.get(0);
          // The entry's unit must carry a numeric id, because unboxing a null Integer on the next
          // line would throw.
          Integer displayUnitId = record.unit.optionalNumber;
          int visibleRecord = displayUnitId;
          if (group.isFlagged())
          {
            IncompatibleRowsDialogFragment.showDialog(getActivity(),
                group.hasProductionArticleRows,
                group.hasUnitMismatchRows,
                group.hasUnconvertibleUnitRows,
                documentId, group.articleId, displayUnitId);
          }
          else
          {
            ShipmentsCheckRecordDialogFragment.show(getActivity(), documentId, group.articleId,
                visibleRecord, false, null);
          }
          break;
        }
        default:
        {
          // Parallel arrays in the order of the valid entries. Example: entries [valid 1/"A",
          // invalid 2/"B", valid 5/"C"] give ids [1, 5] and codes ["A", "C"].
          int[] displayUnitIds = new int[records.size()];
          String[] displayUnitCodici = new String[records.size()];
          for (int index = 0; index < displayUnitIds.length; index++)
          {
            ItemEntry record2 = records.get(index);
            displayUnitIds[index] = record2.unit.optionalNumber;
            displayUnitCodici[index] = record2.unit.textValue;
          }
          // Ho più record e dovrò far scegliere quello da usare! Propongo un dialog di scelta.
          Activity activity = getActivity();
          ShipmentsCheckUnitSelectDialog dialog = new ShipmentsCheckUnitSelectDialog(0);
          Bundle arguments = new Bundle();
          arguments.putInt("accountingDocumentId", documentId);
          arguments.putInt("articleId", group.articleId);
          arguments.putString("articleCode", group.articleCode);
          arguments.putIntArray("displayUnitIds", displayUnitIds);
          arguments.putStringArray("displayUnitCodes", displayUnitCodici);
          arguments.putBoolean("hasProductionArticleRows", group.hasProductionArticleRows);
          arguments.putBoolean("hasUnitMismatchRows", group.hasUnitMismatchRows);
          arguments.putBoolean("hasUnconvertibleUnitRows", group.hasUnconvertibleUnitRows);
          dialog.setArguments(arguments);
          dialog.show(activity.getFragmentManager(), "ShipmentsCheckDisplayUnitSelectDialogFragment");
        }
      }
    }
  }

  @Override
  public final void onPause()
  {
    // cancel(false) does not interrupt the background work, but AsyncTask then skips
    // onPostExecute.
    if (loadTask != null) loadTask.cancel(false);
    super.onPause();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // Rows are reloaded on every resume, so the list shows what was saved while the fragment was
    // paused.
    reloadRows();
  }

  public final void reloadRows()
  {
    // Loads only while resumed, so calls during a pause are ignored and onResume reloads instead.
    // Any earlier loader is cancelled, so its result is not delivered on top of the newer search.
    if (!isResumed()) return;
    if (loadTask != null) loadTask.cancel(false);
    loadTask = new ShipmentCheckLoader(this, documentId, searchField.getText().toString(), resetFilter);
    resetFilter = false;
    loadTask.execute();
  }

  public final void setCompleted(boolean value)
  {
    // Without a user id the method returns before saving anything or showing any feedback.
    Integer operatorId = controller.getUserId();
    if (operatorId == null) return;
    int operatorIdValue = operatorId;
    GroupControlSummary listener;
    SaveResult result;
    ContentResolver resolver = MyApplication.appContext.getContentResolver();
    // Evito di salvare se già nello stesso stato
    synchronized (DatabaseHelper.lock)
    {
      listener = AccountingDocumentSync.findCheck(resolver, documentId);
      // A missing check counts as not completed, so setCompleted(false) with no check is
      // NOTHING_TO_SAVE. Because the check is read and written under the same lock, the comparison
      // still holds when the batch is applied.
      if ((listener != null && listener.completed) == value)
        result = SaveResult.NOTHING_TO_SAVE;
      else
      {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The incremented DbVersion is passed to addCheckOps as sessionTimestamp, next to the
        // wall-clock timestamp from TimeSync.
        long sessionTimestamp = DatabaseHelper.incrementActualDbVersion();
        long timestamp = TimeSync.getTime();

        // Stato di chiusura
        ContentValues closureValues = new ContentValues();
        closureValues.put("IsCompleted", value);
        // Completing stamps the completion user and time, and reopening sets both to null. The
        // CompletionUpdated columns record who made the change and when, in both cases.
        if (value)
        {
          closureValues.put("CompletionUserId", operatorId);
          closureValues.put("CompletionTimestamp", timestamp);
        }
        else
        {
          closureValues.putNull("CompletionUserId");
          closureValues.putNull("CompletionTimestamp");
        }
        closureValues.put("CompletionUpdatedTimestamp", timestamp);
        closureValues.put("CompletionUpdatedUserId", operatorId);

        AccountingDocumentSync.addCheckOps(operations, documentId, listener, closureValues,
            operatorIdValue, timestamp, sessionTimestamp);

        String description = null;
        result = AccountingDocumentSync.applyOperations(resolver, operations, documentId, description);
      }
    }

    // A sync starts only when something was actually written.
    if (result == SaveResult.SAVED) new MainSync().syncNow();
    switch (result)
    {
      // NOTHING_TO_SAVE follows the success path, because the document is already in the requested
      // state, so the same refresh and popup apply.
      case NOTHING_TO_SAVE:
      case SAVED:
        // Rileggo lo stato di chiusura salvato
        model.listener =
            AccountingDocumentSync.findCheck(MyApplication.appContext.getContentResolver(), documentId);
        updateButtons();
        reloadRows();
        if (value)
          popup.show(
              MyApplication.appContext.getString(R.string.shipments_check_document_fragment_popup_message_completed),
              R.drawable.popoup_message_default_green_background);
        else
          popup.show(
              MyApplication.appContext.getString(R.string.shipments_check_document_fragment_popup_message_reopened),
              R.drawable.popoup_message_default_orange_background);
        break;
      // DOCUMENT_NOT_FOUND is left to the activity's error screen; any other result shows a
      // generic save error alert.
      case DOCUMENT_NOT_FOUND:
      {
        ShipmentsCheckActivity activity = (ShipmentsCheckActivity) getActivity();
        if (activity != null) activity.showNotFoundError();
        break;
      }
      default:
        AlertHelper.show(getActivity(), R.string.errore, R.string.shipments_check_document_fragment_save_error);
    }
  }
}
