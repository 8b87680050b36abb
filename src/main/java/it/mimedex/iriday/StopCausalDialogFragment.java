package it.mimedex.iriday;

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
import it.mimedex.iriday.ActualActivityItem;
import unnamed.CancelClickListener;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.StopCausalState;
import unnamed.RecyclerScrollListener;
import unnamed.StopCausal;
import unnamed.StopCausalAdapter;
import unnamed.StringUtils;

/**
 * Dialog per la selezione della causale di uno stop
 */
public class StopCausalDialogFragment extends DialogFragment
{
	static { DebugLog.makeLogTag("StopCausalDF"); }
	
	public static final int DEFAULT_VALUE = 0;
	
	/* campi */
	
	public LavoriActivity.LavoriState activityState;
	/** fase a cui si riferisce lo stop */
	public ArticleStage articleStage;
	
	public StopCausalState stopCausalState;
	/** task che carica le causali di stop */
	public CausalLoadTask loadTask;
	
	/** per scorrere la lista delle causali */
	public RecyclerView recyclerView;
	/** adapter che visualizza le causali di stop disponibili */
	public StopCausalAdapter adapter;
	/** mostra la RecyclerView al posto del ProgressBar se true */
	public boolean loaded;
	public ProgressBar progressBar;
	public Button confirmButton;
	
	/** elemento della fase passato negli argomenti */
	public GroupKey articleStageItem;
	
	/* fine campi */
	
	public StopCausalDialogFragment()
	{
	}
	
	public StopCausalDialogFragment(int i)
	{
	}
	
	/* metodi associati all'interfaccia grafica */
	
	/**
	 * Aggiorna l'interfaccia grafica in base allo stato corrente stopCausalState
	 */
	public final void refreshView()
	{
		adapter.d();
		// The progress bar and the list are always in opposite visibility, driven only by loaded.
		progressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
		recyclerView.setVisibility(loaded ? View.VISIBLE : View.GONE);
		updateConfirmEnabled();
	}
	
	/**
	 * Aggiorna l'abilitazione del pulsante di conferma in base alla causale selezionata e alla nota
	 * @return Nuovo stato di abilitazione
	 */
	public final boolean updateConfirmEnabled()
	{
		StopCausal selectedItem = stopCausalState.selectedCausal;
		//deseleziona la causale se non è più tra quelle disponibili
		if(selectedItem != null &&
				!stopCausalState.causalList.causalIds.contains(selectedItem.id))
			stopCausalState.selectedCausal = null;
		
		// Read again after the possible reset above. Confirm needs a causal, plus a non-blank note
		// only when that causal has noteRequired set. For example, noteRequired with a note of
		// spaces leaves the button disabled.
		StopCausal selectedItem1 = stopCausalState.selectedCausal;
		boolean enabled = selectedItem1 != null &&
				(!selectedItem1.isNoteRequired || !StringUtils.isBlank(stopCausalState.note));
		confirmButton.setEnabled(enabled);
		return enabled;
	}
	
	/* fine sezione interfaccia grafica */
	/* callback di eventi associati al ciclo di vita */
	
	/**
	 * Completa l'endSequence se richiesto dagli argomenti
	 */
	public final void finishEndSequence()
	{
		Bundle arguments = getArguments();
		// Arguments must be present; the handler is completed only when the caller set
		// isEndSequenceOperation.
		if(arguments.getBoolean("isEndSequenceOperation"))
			activityState.stepDispatcher.reset();
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// The end sequence is completed before the base cancel, so a cancelled stop still closes
		// the sequence the caller started.
		finishEndSequence();
		super.onCancel(dialog);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Activity context = getActivity();
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		//primo step: caricamento campi, recupero dati dai parametri
		LavoriActivity activity = ((LavoriActivity) getActivity());
		activityState = activity.headless;
		
		Bundle arguments = getArguments();
		articleStageItem = (GroupKey) arguments.getSerializable("articleStageItemKey");
		ActualActivityItem actualActivityItem = (ActualActivityItem) arguments.getSerializable("actualActivityItemKey");
		// When the stage is no longer in the activity state, the end sequence is still completed
		// and the dialog dismisses itself, returning an empty dialog so the caller's sequence is
		// never left pending.
		if((articleStage = (ArticleStage) activityState.articlesById.get(articleStageItem.id)) == null)
		{
			finishEndSequence();
			dismiss();
			return b.create();
		}
		
		// Each creation starts from a fresh state; only the saved instance state below carries the
		// selection and note across re-creation.
		stopCausalState = new StopCausalState();
		
		//secondo step: ripristino di valori da SavedInstanceState
		if(savedInstanceState != null)
		{
			if(savedInstanceState.containsKey("selectedStopCausal"))
				stopCausalState.selectedCausal = (StopCausal) savedInstanceState.getSerializable("selectedStopCausal");
			stopCausalState.note = savedInstanceState.getString("note");
		}
		
		//terzo step: assemblaggio vista
		LayoutInflater li = getActivity().getLayoutInflater();
		
		//titolo
		View viewTitle = li.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
		((TextView) viewTitle.findViewById(R.id.titoloTV)).setText(articleStage.getLabel());
		String subtitle = getString(R.string.seleziona_causa_per_stop_dialog_subtitle,
				arguments.getString("machineCode"));
		((TextView) viewTitle.findViewById(R.id.sottotitoloTV)).setText(subtitle);
		
		//contenuto: RecyclerView
		View viewContent = li.inflate(R.layout.dialog_fragment_recyclerview, null);
		recyclerView = viewContent.findViewById(R.id.recyclerView);
		progressBar = viewContent.findViewById(R.id.progressbar);
		
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(llm);
		StopCausalAdapter stopCausalAdapter = new StopCausalAdapter();
		stopCausalAdapter.clickListener = new ActionClickListener(stopCausalAdapter, (byte) 23);
		stopCausalAdapter.state = stopCausalState;
		stopCausalAdapter.fragment = this;
		adapter = stopCausalAdapter;
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerScrollListener(() -> {
			if (activityState != null) activityState.scheduleExpiry();
		}));
		
		//assemblaggio interfaccia
		b.setCustomTitle(viewTitle);
		b.setView(viewContent);
		b.setPositiveButton(R.string.ok, null);
		b.setNegativeButton(R.string.annulla, new CancelClickListener(this, (byte) 15));
		
		AlertDialog dialogHandle = b.create();
		dialogHandle.show();
		// Kept so updateConfirmEnabled can toggle it; the button is read only after show().
		confirmButton = dialogHandle.getButton(DialogInterface.BUTTON_POSITIVE);
		dialogHandle.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(this, (byte) 22));
		// Outside taps do not cancel, so onCancel and the end-sequence completion run only on an
		// explicit cancel.
		dialogHandle.setCanceledOnTouchOutside(false);
		return dialogHandle;
	}
	
	@Override
	public final void onDetach()
	{
		//rilascio dei riferimenti all'activity
		activityState = null;
		// These references are reassigned in onCreateDialog.
		articleStage = null;
		
		super.onDetach();
	}
	
	@Override
	public final void onPause()
	{
		// The load task is cancelled on pause and a new one starts on every resume, so causals
		// reload each time the dialog returns.
		if(loadTask != null) loadTask.cancel(true);
		super.onPause();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		loadTask = new CausalLoadTask(this);
		loadTask.execute();
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		// The key is written only when a causal is selected, matching the containsKey check on
		// restore; the note is always written, possibly null.
		if(stopCausalState.selectedCausal != null)
			outState.putSerializable("selectedStopCausal", stopCausalState.selectedCausal);
		outState.putString("note", stopCausalState.note);
		
		super.onSaveInstanceState(outState);
	}
	
	/* fine callback di eventi del ciclo di vita */
}
