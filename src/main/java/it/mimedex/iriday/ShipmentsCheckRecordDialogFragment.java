package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.CancelClickListener;
import unnamed.ChangeTracker;
import unnamed.CheckRecordAdapter;
import unnamed.DocumentTotals;
import unnamed.ExpiryLayout;
import unnamed.DebugLog;
import unnamed.LoadState;
import unnamed.AlertHelper;
import unnamed.RecordButtonClickListener;
import unnamed.RecordLoadTask;
import unnamed.SaveResult;

/** a dialog fragment used to modify a product entry record in a shipments check document */
public class ShipmentsCheckRecordDialogFragment extends DialogFragment implements ChangeTracker
{	
	static { DebugLog.makeLogTag("ShipCheckRecDF"); }
	
	public static final int DEFAULT_VALUE = 0;
	
	/* fields */
	/* execution state */
	/** current state */
	public LoadState executionState = LoadState.NOT_EXECUTED;
	/** activity-side holder of the document state, reused when the dialog is re-created */
	public ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment activityState;
	
	/** view with title and subtitle, used to change background color */
	public View titleView;
	/** first title line */
	public TextView titleText;
	/** second title line */
	public TextView subtitleText;
	
	/** view with the list of records */
	public RecyclerView recyclerView;
	/** view shown while the records are loading */
	public ProgressBar progressBar;
	/** adapter of the record list */
	public CheckRecordAdapter adapter;
	
	public Button positiveButton;
	public Button negativeButton;
	public Button deleteButton;
	
	/** object that holds the data shown by the dialog */
	public DocumentTotals documentTotals;
	/** loads the record data from the local database */
	public RecordLoadTask loadTask;
	
	/* initialization and common methods */
	/** creates and shows a new instance of ShipmentsCheckRecordDialogFragment */
	public static ShipmentsCheckRecordDialogFragment show(Activity context, int accountingDocumentID, int articleID,
			int displayUnitID, boolean unexpectedArticle, String syncKey)
	{
		// Parameters travel in the arguments bundle so they survive re-creation; onCreateDialog
		// reads them back under the same keys.
		ShipmentsCheckRecordDialogFragment fragment = new ShipmentsCheckRecordDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("accountingDocumentId", accountingDocumentID);
		arguments.putInt("articleId", articleID);
		arguments.putInt("displayUnitId", displayUnitID);
		arguments.putBoolean("isUnexpectedArticle", unexpectedArticle);
		arguments.putString("recordSyncKey", syncKey);
		
		fragment.setArguments(arguments);
		
		fragment.show(context.getFragmentManager(), "ShipmentsCheckRecordDialogFragment");
		return fragment;
	}
	
	/* methods associated with the GUI (user interface) */
	/** refresh the GUI using the current data held in the fragment state */
	public final void refreshContent()
	{
		// Nothing is refreshed while the fragment is not attached to an activity.
		if(getActivity() == null) return;
		
		titleText.setText(documentTotals.document.articleCode);
		subtitleText.setText(documentTotals.document.articleDescription);
		// The subtitle is hidden when empty or equal to the title, so the same text never shows
		// twice.
		subtitleText.setVisibility(TextUtils.isEmpty(documentTotals.document.articleDescription) ||
				documentTotals.document.articleDescription.equals(documentTotals.document.articleCode) ? View.GONE : View.VISIBLE);
		
		if(titleView != null)
		{
			titleView.setBackgroundColor(ContextCompat.getColor(titleView.getContext(), documentTotals.adjustment.enabled ?
					R.color.shipments_check_record_dialog_title_rejected_background : R.color.dialog_fragment_title_background));
		}
		
		adapter.notifyDataSetChanged();
		// The list replaces the progress bar only after loading has left NOT_EXECUTED and ONGOING.
		boolean showProgressBar = executionState == LoadState.NOT_EXECUTED || executionState == LoadState.ONGOING;
		progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
		
		updateButtons();
	}
	
	/** update button labels and enabled/disabled state based on the current execution state */
	public final void updateButtons()
	{
		// OK is enabled only once loading is FINALIZED. A read-only document turns it into
		// indietro and always enables it. Otherwise it needs no errors and at least one change or
		// new record, so finalized, editable, error-free and unchanged leaves OK disabled.
		boolean finalized = executionState == LoadState.FINALIZED;
		boolean back = finalized && documentTotals.document.valid;
		// The buttons are null until onCreateDialog has shown the dialog, and deleteButton may
		// stay null for good.
		if(positiveButton != null)
		{
			positiveButton.setText(back ? R.string.indietro : R.string.ok);
			positiveButton.setEnabled(finalized && (back || (!documentTotals.hasErrors() &&
					(documentTotals.hasChanges() || documentTotals.hasNewRecords()))));
		}
		if(negativeButton != null)
			negativeButton.setVisibility(back ? View.GONE : View.VISIBLE);
		if(deleteButton != null)
		{
			deleteButton.setVisibility(back ? View.GONE : View.VISIBLE);
			deleteButton.setEnabled(finalized && documentTotals.document.check != null);
			// Disabled delete is drawn at 0.4 alpha; in back mode both negative and delete are
			// hidden.
			deleteButton.setAlpha(deleteButton.isEnabled() ? 1f : 0.4f);
		}
	}
	
	/* a change in the dialog: restarts the session expiry and refreshes the buttons */
	@Override
	public final void onChange()
	{
		if(activityState != null)
			activityState.scheduleExpiry();
		updateButtons();
	}
	
	/* handles the result of a save operation */
	public final void handleSaveResult(SaveResult result)
	{
		switch(result)
		{
			// Returns rather than breaks. Clearing documentState makes the next dialog build a
			// fresh DocumentTotals instead of reusing the saved one.
			case SAVED:
				//reset the document state
				if(activityState != null)
					activityState.documentState = null;
				//update existing ShipmentsCheckDocumentFragment objects
				refreshHistoryFragments();
				//close the dialog
				dismiss();
				return;
			
			// The dialog stays open; only button state is refreshed.
			case NOTHING_TO_SAVE:
				updateButtons();
				break;
			
			case CONVERSION_ERROR:
				//show an error message and do not update anything
				AlertHelper.show(getActivity(), R.string.errore,
						R.string.shipments_check_record_dialog_conversion_error);
				break;
			
			// Any running load is cancelled first, and ONGOING is set before updateButtons so OK
			// and delete stay disabled while reloading.
			case CHECK_COMPLETED:
				//check completed, show a message and reload the records
				AlertHelper.show(getActivity(), R.string.attenzione,
						R.string.shipments_check_record_dialog_check_completed);
				if(loadTask != null) loadTask.cancel(true);
				executionState = LoadState.ONGOING;
				updateButtons();
				loadTask = new RecordLoadTask(this);
				loadTask.execute();
				break;
			
			case RECORD_NOT_FOUND:
				AlertHelper.show(getActivity(), R.string.attenzione,
						R.string.shipments_check_record_dialog_record_not_found);
				//reset the document state
				if(activityState != null)
					activityState.documentState = null;
				//update existing ShipmentsCheckDocumentFragment objects
				refreshHistoryFragments();
				//close the dialog
				dismiss();
				break;
			
			// Unlike RECORD_NOT_FOUND, the dialog is not dismissed here; the message is left to
			// the activity and skipped when detached.
			case DOCUMENT_NOT_FOUND:
				//reset the document state
				if(activityState != null)
					activityState.documentState = null;
				//notify the user that the document was not found
				ShipmentsCheckActivity activity = (ShipmentsCheckActivity) getActivity();
				if(activity != null)
					activity.showNotFoundError();
				break;
			
			case ERROR:
				AlertHelper.show(getActivity(), R.string.errore, R.string.shipments_check_record_dialog_save_error);
				break;
		}
	}
	
	/** reloads the document and records history fragments, if shown */
	public final void refreshHistoryFragments()
	{
		// The manager is null when detached; each fragment reloads only when added and with a
		// view.
		if(getFragmentManager() != null)
		{
			Fragment historyFragment = getFragmentManager().findFragmentByTag("ShipmentsCheckDocumentFragment");
			if(historyFragment instanceof ShipmentsCheckDocumentFragment && historyFragment.isAdded() &&
					historyFragment.getView() != null)
			{
				((ShipmentsCheckDocumentFragment) historyFragment).reloadRows();
			}
			
			Fragment recordsFragment = getFragmentManager().findFragmentByTag("ShipmentsCheckRecordsHistoryFragment");
			if(recordsFragment instanceof ShipmentsCheckHistoryFragment && recordsFragment.isAdded() &&
					recordsFragment.getView() != null)
			{
				((ShipmentsCheckHistoryFragment) recordsFragment).reloadRecords();
			}
		}
	}
	
	/* lifecycle methods and activity-to-fragment interface */
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Cancelling discards the held document state, so unsaved edits are never reused by a
		// later dialog.
		if(loadTask != null)
			loadTask.cancel(true);
		
		//reset the document state
		if(activityState != null)
			activityState.documentState = null;
		onChange();
		
		super.onCancel(dialog);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		//create the base AlertDialog.Builder object
		Activity context = getActivity();
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		//get the document state holder of the calling activity
		activityState = ((ShipmentsCheckActivity) getActivity()).headlessFragment;
		//retrieve the record details from the bundle parameters
		final int accountingDocumentID = getArguments().getInt("accountingDocumentId");
		final int articleID = getArguments().getInt("articleId");
		final int displayUnitID = getArguments().getInt("displayUnitId");
		final boolean unexpectedArticle = getArguments().getBoolean("isUnexpectedArticle");
		// These five values identify the held document state. It is reused only on re-creation
		// with saved state when all five match, with sync keys compared null-safely; any first
		// creation builds a new DocumentTotals.
		final String syncKey = getArguments().getString("recordSyncKey");
		
		//reuse the document state held by the activity when the dialog is re-created with the same parameters
		if(savedInstanceState == null || activityState.documentState == null ||
				activityState.documentState.accountingDocumentId != accountingDocumentID ||
				activityState.documentState.articleId != articleID ||
				activityState.documentState.displayUnitId != displayUnitID ||
				activityState.documentState.unexpectedArticle != unexpectedArticle ||
				!TextUtils.equals(activityState.documentState.recordSyncKey, syncKey))
		{
			//create a new document
			documentTotals = activityState.documentState = new DocumentTotals(accountingDocumentID, articleID,
					displayUnitID, unexpectedArticle, syncKey);
		}
		else
			//retrieve the current document from the activity
			documentTotals = activityState.documentState;
		
		//layout inflater used to add each specific view to the interface
		LayoutInflater li = getActivity().getLayoutInflater();
		
		//title of the dialog
		titleView = li.inflate(R.layout.dialog_fragment_shipments_check_record_title, null);
		titleText = titleView.findViewById(R.id.titoloTV);
		subtitleText = titleView.findViewById(R.id.sottotitoloTV);
		
		//content of the dialog
		final View contentView = li.inflate(R.layout.dialog_fragment_recyclerview_no_horizontal_margin, null);
		
		recyclerView = contentView.findViewById(R.id.recyclerView);
		progressBar = contentView.findViewById(R.id.progressbar);
		
		final RecyclerView.LayoutManager llm = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(llm);
		CheckRecordAdapter checkRecordAdapter = new CheckRecordAdapter((byte) 3);
		checkRecordAdapter.listener = this;
		// The adapter edits the same DocumentTotals instance the activity holds, so changes
		// persist across re-creation until documentState is cleared.
		checkRecordAdapter.data = documentTotals;
		checkRecordAdapter.fragment = this;
		adapter = checkRecordAdapter;
		recyclerView.setAdapter(adapter);
		
		//set the dialog interface
		Activity dialogContext = getActivity();
		ExpiryLayout dateSelectionView = new ExpiryLayout(dialogContext);
		dateSelectionView.setImpostaScadenzaListener(this);
		dateSelectionView.addView(contentView);
		
		b.setCustomTitle(titleView);
		b.setView(dateSelectionView);
		b.setNegativeButton(R.string.annulla, new CancelClickListener(this, (byte) 19));
		
		b.setPositiveButton(R.string.ok, null);
		// The delete button exists only when hasNote() holds at creation; otherwise deleteButton
		// stays null and updateButtons skips it.
		if(documentTotals.hasNote())
			b.setNeutralButton(R.string.delete, null);
		
		//set the dialog handle
		AlertDialog dialogHandle = b.create();
		dialogHandle.show();
		
		//define the positive button
		positiveButton = dialogHandle.getButton(DialogInterface.BUTTON_POSITIVE);
		negativeButton = dialogHandle.getButton(DialogInterface.BUTTON_NEGATIVE);
		// The listener is attached after show(), since the button is obtained from the shown
		// dialog.
		positiveButton.setOnClickListener(new RecordButtonClickListener(this, (byte) 0));
		
		//define the delete button
		if(documentTotals.hasNote())
		{
			deleteButton = dialogHandle.getButton(DialogInterface.BUTTON_NEUTRAL);
			deleteButton.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.rosso_scuro));
			deleteButton.setOnClickListener(new RecordButtonClickListener(this, (byte) 1));
		}
		
		dialogHandle.setCanceledOnTouchOutside(false);
		
		UiUtils.configureDialogWindow(dialogHandle.getWindow(), false);
		
		return dialogHandle;
	}
	
	@Override
	public final void onDetach()
	{
		//cleanup the variable to avoid memory leaks
		activityState = null;
		super.onDetach();
	}
	
	@Override
	public final void onPause()
	{
		//cleanup the load task
		if(loadTask != null) loadTask.cancel(true);
		super.onPause();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		// Content is drawn from the current state before the new load starts.
		refreshContent();
		//load the records now
		if(loadTask != null) loadTask.cancel(true);
		// ONGOING is set before the buttons are updated, so no action is possible while records
		// load.
		executionState = LoadState.ONGOING;
		updateButtons();
		loadTask = new RecordLoadTask(this);
		loadTask.execute();
	}
}
