/*
 * Fragment for the STORIA tab of the job-details screen, showing the history list from the shared
 * detailsState. onCreateView inflates the layout and sets up a vertical RecyclerView, and
 * onActivityCreated then attaches a HistoryAdapter over detailsState. Which of the progress bar,
 * list and empty view shows depends on the tab's loading flag and the number of history items.
 * refresh re-checks that choice and reloads the adapter; it needs onActivityCreated to have run
 * first, because the adapter is null until then.
 */
package it.mimedex.iriday;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.ScrollListener;
import unnamed.DebugLog;

public class StoriaFragment extends DettagliFragmentBase {
	static {
		DebugLog.makeLogTag("StoriaFragment");
	}
	public HistoryAdapter adapter;
	public RecyclerView recyclerView;
	public TextView emptyView;
	public ProgressBar progressBar;

	@Override
	public DettagliLavoroActivity.DetailsTab getDetailsState() {
		return DettagliLavoroActivity.DetailsTab.STORIA;
	}

	@Override
	public void refresh() {
		this.updateVisibility();
		adapter.notifyDataSetChanged();
	}

	public void updateVisibility() {
		// Boolean.TRUE.equals treats a missing or null flag for this tab as not loading.
		boolean loading = Boolean.TRUE.equals(this.detailsState.tabLoading.get(DettagliLavoroActivity.DetailsTab.STORIA));
		this.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		// The three conditions are exclusive, so exactly one view shows: the progress bar while
		// loading, then the list if there are items, else the empty view. For example, loading
		// false with zero items shows only the empty view.
		this.recyclerView.setVisibility(!loading && ((ArrayList) this.detailsState.history.items).size() > 0 ? View.VISIBLE : View.GONE);
		this.emptyView.setVisibility(!loading && ((ArrayList) this.detailsState.history.items).size() <= 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here and not in onCreateView because it needs the host activity,
		// cast to DettagliLavoroActivity, and the shared detailsState.
		adapter = new HistoryAdapter((DettagliLavoroActivity)this.getActivity(), detailsState);
		recyclerView.setAdapter(adapter);
		updateVisibility();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dettagli_lavoro_storia, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		emptyView = (TextView) view.findViewById(R.id.emptyView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		LinearLayoutManager layout = new LinearLayoutManager(this.getActivity(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layout);
		// The scroll listener gets the activity, not the fragment, as its context.
		recyclerView.addOnScrollListener(new ScrollListener(this.getActivity()));
		return view;
	}

}
