/*
 * Shows the quality-control list on the work-details screen: a RecyclerView backed by
 * QualityControlAdapter2 over tabListener.itemList, with a progress bar and an empty view.
 * onCreateView binds the views and the layout manager; onActivityCreated then creates the adapter.
 * refreshContent uses adapter, so it depends on onActivityCreated having run first.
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

import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.QualityControlAdapter2;

public class QualityFragment extends DettagliBaseFragment
{
	public RecyclerView recyclerView;
	public TextView emptyView;
	public ProgressBar progressBar;
	public QualityControlAdapter2 adapter;

	static {
		DebugLog.makeLogTag("QualitaFragment");
	}

	public QualityFragment()
	{
	}

	@Override
	public final DettagliLavoroActivity.Section getDefaultTab()
	{
		return DettagliLavoroActivity.Section.CONTROLLI;
	}

	@Override
	public final void refreshContent()
	{
		updateVisibility();
		adapter.notifyDataSetChanged();
	}
	
	public final void updateVisibility()
	{
		// Refreshing only when colorMap holds Boolean.TRUE for CONTROLLI; a missing key or false
		// counts as idle. Exactly one view shows: the progress bar while refreshing, else the list
		// if it has items, else the empty view.
		final boolean refreshingControlli = Boolean.TRUE.equals(tabListener.colorMap.get(DettagliLavoroActivity.Section.CONTROLLI));
		progressBar.setVisibility(refreshingControlli ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(refreshingControlli || tabListener.itemList.size() <= 0 ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(refreshingControlli || tabListener.itemList.size() > 0 ? View.GONE : View.VISIBLE);
	}
    	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The raw cast lets tabListener.itemList be passed where an ArrayList is expected.
		adapter = new QualityControlAdapter2((ArrayList) tabListener.itemList, tabListener.userId);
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
		ColorIds.applyInsets(recyclerView);

		return fragmentView;
	}

	public QualityFragment(int i)
	{
	}
}
