/*
 * Shows a modal list of expertise areas in a RecyclerView with a progress bar. Each time the
 * dialog resumes, an ExpertiseAreaTask reloads the list, and the task is cancelled on pause.
 * onCreateDialog builds a shared ItemCallback model and wires the adapter to that model, to the
 * dialog itself and to the pin prompt fragment of the hosting PinActivity. The listener reference
 * is dropped on detach.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.AdapterListener;
import unnamed.DialogButtonListener;
import unnamed.ExpertiseAreaAdapter;
import unnamed.ExpertiseAreaList;
import unnamed.ItemCallback;
import unnamed.DebugLog;
import unnamed.PinPromptFragment;
import unnamed.RecyclerScrollListener;

public class ExpertiseAreaDialog extends DialogFragment {
	
	public PinPromptFragment listener;
    public ItemCallback model;
	public RecyclerView recyclerView;
	public ProgressBar progressBar;
	public ExpertiseAreaAdapter adapter;
	public ExpertiseAreaTask loadTask;
	public boolean selectionChanged;

	public ExpertiseAreaDialog() {}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The host must be a PinActivity; any other activity makes this cast throw
		// ClassCastException.
		listener = ((PinActivity) getActivity()).pinPromptFragment;
		
		// A new model with an empty area list is built each time the dialog is created, and the
		// adapter shares this same instance.
		ItemCallback model = new ItemCallback();
	    model.areaList = new ExpertiseAreaList();
		this.model = model;

		Activity activity = getActivity();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View title = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
		((TextView)title.findViewById(R.id.titoloTV)).setText(R.string.expertise_area_select_dialog_fragent_title);
		title.findViewById(R.id.sottotitoloTV).setVisibility(View.GONE);

	    View dialogView = inflater.inflate(R.layout.dialog_fragment_recyclerview, null);
	    
	    recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);
	    progressBar = (ProgressBar) dialogView.findViewById(R.id.progressbar);

		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		ExpertiseAreaAdapter adapter = new ExpertiseAreaAdapter();
		adapter.listener = new AdapterListener(adapter, (byte) 6);
		adapter.pinPromptFragment = listener;
		adapter.model = model;
		adapter.dialog = this;
		this.adapter = adapter;
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerScrollListener(this, (byte) 2));
	    
	    builder.setCustomTitle(title);
	    builder.setView(dialogView);
	    builder.setNegativeButton(R.string.annulla, new DialogButtonListener(this, (byte) 3)); 
	    
		Dialog dialog = builder.create();
	    dialog.show();
	    
	    // Touches outside the dialog don't dismiss it, so it closes through its negative button or
	    // the back key.
	    dialog.setCanceledOnTouchOutside(false);
	    
	    return dialog;
	}
	
	@Override
    public final void onDetach() {
	    listener = null;
	    super.onDetach();
	}
	
	@Override
	public final void onPause() {
		
		// Passing true interrupts a load that is still running; onResume starts a fresh task
		// anyway.
		if (loadTask != null)
			loadTask.cancel(true);
		
		super.onPause();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		(loadTask = new ExpertiseAreaTask(this)).execute();
	}

	public ExpertiseAreaDialog(int i) {}

	static {
		DebugLog.makeLogTag("ExpAreaSel");
	}
}
