/*
 * Shows a job's components in a list, swapping between a progress bar and the list according to a
 * flag stored for the COMPONENTI section in the shared tabListener's colorMap. onCreateView
 * inflates the layout, finds both views and gives the list a vertical layout manager.
 * onActivityCreated, which needs those views, then builds a ComponentsAdapter wired to
 * tabListener's listener, list data and display settings, and attaches it. refreshContent
 * re-applies the visibility and redraws every row.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.CallbackHolder;
import unnamed.ItemCallback;
import unnamed.DebugLog;
import unnamed.ColorIds;
import unnamed.ViewInflater;

public class ComponentsFragment extends DettagliBaseFragment {

    static {
        DebugLog.makeLogTag("CompFragment");
    }

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public ComponentsAdapter adapter;

    public ComponentsFragment() {}

    @Override
    public final void refreshContent() {
        updateVisibility();
        // Relies on onActivityCreated having assigned adapter, so this must not run before it.
        adapter.notifyDataSetChanged();
    }

    public final void updateVisibility() {
        Map flags = tabListener.colorMap;
        DettagliLavoroActivity.Section tab = DettagliLavoroActivity.Section.COMPONENTI;
        // A missing key counts as false, so the list shows and the progress bar hides. Only a
        // stored true hides the list behind the progress bar.
        boolean componentsReady = flags.containsKey(tab) && (Boolean) tabListener.colorMap.get(tab);
        progressBar.setVisibility(componentsReady ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(componentsReady ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        ComponentsAdapter componentsAdapter = new ComponentsAdapter();
        ContextCompat.getColor(MyApplication.appContext, R.color.nero);
        ContextCompat.getColor(MyApplication.appContext, R.color.rosso_scuro);
        int mode = ViewInflater.mode;
        componentsAdapter.orphanColor = ContextCompat.getColor(MyApplication.appContext, R.color.dettagli_lavoro_orphan_component);
        componentsAdapter.activity = activity;
        componentsAdapter.clickListener = tabListener.adapter;
        // These assignments copy references, so the adapter reads the same objects tabListener
        // holds, and changes there appear after refreshContent.
        componentsAdapter.listData = tabListener.filterState;
        componentsAdapter.displaySettings = tabListener.articlesParams;
        componentsAdapter.stateHolder = new CallbackHolder(componentsAdapter);
        componentsAdapter.imageCache = new ItemCallback(componentsAdapter);
        adapter = componentsAdapter;
        recyclerView.setAdapter(componentsAdapter);

        // Sets the first visibility state as soon as the adapter exists, without waiting for a
        // refresh.
        updateVisibility();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dettagli_lavoro_components, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        ColorIds.applyInsets(recyclerView);

        return rootView;
    }

    public ComponentsFragment(int i) {}
}
