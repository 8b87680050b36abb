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

import unnamed.ColorIds;
import unnamed.LibraryLoader;
import unnamed.QualityChecksAdapter;

public class QualityFragment extends DettagliBaseFragment
{
	public RecyclerView recyclerView;
	public TextView emptyView;
	public ProgressBar progressBar;
	public QualityChecksAdapter adapter;

	static {
		LibraryLoader.makeTag("QualitaFragment");
	}

	public QualityFragment()
	{
	}

	@Override
	public final DettagliLavoroActivity.Tab getDefaultTab()
	{
		return DettagliLavoroActivity.Tab.CONTROLLI;
	}

	@Override
	public final void refreshContent()
	{
		updateVisibility();
		adapter.refresh();
	}
	
	/**
	 * Exactly one of the three views is shown. While the CONTROLLI tab is loading, only the
	 * progress bar is visible. Otherwise the list shows if there is at least one check, and the
	 * empty view if there are none.
	 */
	public final void updateVisibility()
	{
		// A missing map entry gives null, and Boolean.TRUE.equals counts that as not loading.
		final boolean refreshingControlli = Boolean.TRUE.equals(tabListener.loadingByTab.get(DettagliLavoroActivity.Tab.CONTROLLI));
		progressBar.setVisibility(refreshingControlli ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(refreshingControlli || tabListener.qualityChecks.size() <= 0 ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(refreshingControlli || tabListener.qualityChecks.size() > 0 ? View.GONE : View.VISIBLE);
	}
    	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		adapter = new QualityChecksAdapter();
		// The adapter holds the same list object as tabListener, so a later refresh sees changes
		// made to that list.
		adapter.items = tabListener.qualityChecks;
		adapter.mode = tabListener.adapterMode;
		recyclerView.setAdapter(adapter);
		updateVisibility();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View fragmentView = inflater.inflate(R.layout.fragment_dettagli_lavoro_quality, container, false);

		recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
		emptyView = (TextView) fragmentView.findViewById(R.id.emptyView);
		progressBar = (ProgressBar)fragmentView.findViewById(R.id.progressBar);

		final LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(recyclerViewLayoutManager);
		ColorIds.applyBottomInsetPadding(recyclerView);

		return fragmentView;
	}

	public QualityFragment(int i)
	{
	}
}
