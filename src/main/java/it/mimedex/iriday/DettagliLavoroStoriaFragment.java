/*
 * Shows the job's history as a vertical list with dividers inside the job details screen,
 * switching between a progress bar, the list and an empty message. onCreateView inflates the
 * layout and sets up the RecyclerView; onActivityCreated, which runs afterwards, builds a
 * JobHistoryAdapter from the activity's shared data fragment and attaches it. updateVisibility
 * reads the loading flag and item count from that shared data, and refreshContent reapplies it
 * before redrawing the list.
 */
package it.mimedex.iriday;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.ActionClickListener;
import unnamed.ColorIds;
import unnamed.CustomIdLabels;
import unnamed.DebugLog;

/**
 * Job details tab showing the history of the job.
 */
public class DettagliLavoroStoriaFragment extends DettagliBaseFragment {

    public JobHistoryAdapter adapter;
    public RecyclerView historyList;
    public TextView emptyView;
    public ProgressBar progressBar;

    static {
        DebugLog.makeLogTag("StoriaFragment");
    }

    public DettagliLavoroStoriaFragment() {
        // Required empty public constructor
    }

    public DettagliLavoroStoriaFragment(int i) {
    }

    @Override
    public DettagliLavoroActivity.Section getDefaultTab() {
        return DettagliLavoroActivity.Section.STORIA;
    }

    @Override
    public void refreshContent() {
        updateVisibility();
        adapter.notifyDataSetChanged();
    }

    public void updateVisibility() {

        // Boolean.TRUE.equals treats a missing entry for the history section as not loading.
        boolean loading = Boolean.TRUE.equals(tabListener.colorMap.get(DettagliLavoroActivity.Section.STORIA));

        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Exactly one of the three views is visible: the progress bar while loading, otherwise the
        // list when there is at least one item, and otherwise the empty message.
        historyList.setVisibility(!loading && tabListener.bomData.items.size() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(!loading && tabListener.bomData.items.size() <= 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        DettagliLavoroActivity activity = (DettagliLavoroActivity)getActivity();

        final DettagliLavoroActivity.DataFragment options = tabListener;

        adapter = new JobHistoryAdapter();
        adapter.resources = MyApplication.appContext.getResources();
        adapter.editClickListener = new ActionClickListener(adapter, (byte) 4);
        adapter.customIdLabelRes = CustomIdLabels.getLabelRes();
        adapter.activity = activity;
        // The adapter holds a reference to the shared history data, so refreshContent only has to
        // notify it after that data changes.
        adapter.historyData = options.bomData;
        adapter.currentOperatorId = options.userId;
        adapter.showPieceCount = options.localProcessedCounter;
        adapter.editPermission = options.filter;

        // historyList was assigned in onCreateView, which the fragment lifecycle runs before this
        // method.
        historyList.setAdapter(adapter);

        updateVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dettagli_lavoro_storia, container, false);

        historyList = (RecyclerView)v.findViewById(R.id.recyclerView);
        emptyView = (TextView)v.findViewById(R.id.emptyView);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        historyList.setLayoutManager(layoutManager);

        historyList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        ColorIds.applyInsets(historyList);

        return v;
    }
}
