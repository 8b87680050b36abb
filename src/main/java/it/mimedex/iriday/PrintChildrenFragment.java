/*
 * Shows the print children list, with a progress bar until the activity's headless fragment has
 * finalized its load. onActivityCreated starts a PrintChildrenLoadTask only when no load is
 * ongoing, executed or finalized, so a recreated fragment reuses the load already in the headless
 * fragment. onResume moves an EXECUTED load to FINALIZED and refreshes the adapter, which shares
 * the headless fragment's children state. onCreateView sets up the views that the other methods
 * read.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.LoadState;

public class PrintChildrenFragment extends Fragment
{
    public RecyclerView recyclerView;
    public PrintActivity.PrintHeadlessFragment printViewModel;
    public ProgressBar progressBar;
    public PrintChildrenAdapter adapter;

    static {
        DebugLog.makeLogTag("PrintChildrenFragment");
    }


    public PrintChildrenFragment ()
    {
    }


    /**
     * The spinner shows for every state except FINALIZED, EXECUTED included, so a finished load
     * stays hidden until onResume finalizes it.
     */
    public void updateVisibility ()
    {
        boolean spinnerActive = printViewModel.nextStage != LoadState.FINALIZED;
        progressBar.setVisibility(spinnerActive ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(spinnerActive ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        PrintActivity activity = (PrintActivity) getActivity();
        printViewModel = activity.headless;

        // Any state other than ONGOING, EXECUTED or FINALIZED starts a new load. Marking the stage
        // ONGOING before execution keeps a second creation from starting another one.
        if (printViewModel.nextStage != LoadState.ONGOING && printViewModel.nextStage != LoadState.EXECUTED && printViewModel.nextStage != LoadState.FINALIZED)
        {
            PrintChildrenLoadTask loadTask = new PrintChildrenLoadTask(printViewModel);
            printViewModel.loadTask = loadTask;
            printViewModel.nextStage = LoadState.ONGOING;
            // The serial executor runs these tasks one after another, never in parallel with other
            // serial tasks.
            loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }

        // The adapter shares the headless fragment's children state, so the load fills the same
        // list.
        PrintChildrenAdapter adapter = new PrintChildrenAdapter(activity, printViewModel.childrenState);

        this.adapter = adapter;
        recyclerView.setAdapter(adapter);

        updateVisibility();
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Item animations are off; the list is refreshed as a whole with notifyDataSetChanged.
        recyclerView.setItemAnimator(null);

        ColorIds.applyInsets(recyclerView);

        return view;
    }


    @Override
    public void onDetach ()
    {
        printViewModel = null;
        super.onDetach();
    }


    @Override
    public void onResume ()
    {
        super.onResume();

        if (isResumed())
        {
            PrintActivity.PrintHeadlessFragment fragment = printViewModel;

            // Finalizing here, not in the task, means the list is updated only while the fragment
            // is resumed.
            if (fragment.nextStage == LoadState.EXECUTED)
            {
                fragment.nextStage = LoadState.FINALIZED;
                adapter.notifyDataSetChanged();
            }

            updateVisibility();
        }
    }


    public PrintChildrenFragment (int marker)
    {
    }
}
