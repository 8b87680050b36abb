/*
 * Data tab of the work details screen: it switches between a progress bar and a list of details,
 * depending on whether the DATI tab is marked as loading in the shared details state. onCreateView
 * builds the views, and onActivityCreated attaches a DettagliLavoroAdapter over detailsState.
 * refresh re-reads the loading flag and redraws the list, so it needs onActivityCreated to have
 * run first.
 */
package it.mimedex.iriday;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;

public class DettagliDatiFragment extends DettagliFragmentBase
{
    static {
        DebugLog.makeLogTag("DatiFragment");
    }

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public DettagliLavoroAdapter adapter;

    @Override
    public final DettagliLavoroActivity.DetailsTab getDetailsState() {
        return DettagliLavoroActivity.DetailsTab.DATI;
    }

    @Override
    public final void refresh() {
        updateVisibility();
        adapter.notifyDataSetChanged();
    }

    /**
     * A tab absent from loadingTabs counts as not loading; only an entry mapped to true shows the
     * progress bar and hides the list.
     */
    public final void updateVisibility() {
        // Mostra la progress bar finché i dati sono in caricamento
        final boolean requested = detailsState.loadingTabs.containsKey(DettagliLavoroActivity.DetailsTab.DATI) &&
                detailsState.loadingTabs.get(DettagliLavoroActivity.DetailsTab.DATI);
        progressBar.setVisibility(requested ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(requested ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new DettagliLavoroAdapter(getActivity(), detailsState);
        recyclerView.setAdapter(adapter);
        updateVisibility();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dettagli_lavoro_dati, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clears the adapter's dirty flag each time the fragment resumes.
        adapter.isDirty = false;
    }
}
