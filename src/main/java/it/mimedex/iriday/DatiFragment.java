/*
 * Shows the DATI tab of the work details screen as a list backed by a WorkDetailsAdapter.
 * onCreateView inflates the list and a progress bar. onActivityCreated then builds the adapter
 * from tabListener's layoutCache, colours and callback, and it needs recyclerView already set.
 * refreshContent and onResume both use the adapter, so they rely on onActivityCreated having run.
 * The spinner or the list is shown depending on the DATI flag in tabListener.colorMap.
 */
package it.mimedex.iriday;

import android.content.Context;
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

import unnamed.CallbackHolder;
import unnamed.ColorIds;
import unnamed.DebugLog;

public class DatiFragment extends DettagliBaseFragment {

  public RecyclerView recyclerView;
  public ProgressBar progressBar;
  public WorkDetailsAdapter adapter;

  static {
    DebugLog.makeLogTag("DatiFragment");
  }

  public DatiFragment() {}

  @Override
  public final DettagliLavoroActivity.Section getDefaultTab() {
    return DettagliLavoroActivity.Section.DATI;
  }

  @Override
  public final void refreshContent() {
    updateVisibility();
    adapter.notifyDataSetChanged();
  }

  public final void updateVisibility() {
    // The spinner shows only when colorMap holds a DATI entry and that entry is true. With no
    // entry, the list is shown. For example, {DATI: true} hides the list and shows the progress
    // bar.
    final boolean showProgress = tabListener.colorMap.containsKey(DettagliLavoroActivity.Section.DATI) &&
        (Boolean) tabListener.colorMap.get(DettagliLavoroActivity.Section.DATI);
    progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    recyclerView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
  }

  @Override
  public final void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    final Activity activity;
    final DettagliLavoroActivity.DataFragment options;
    final WorkDetailsAdapter adapter;
    activity = getActivity();
    options = tabListener;
    adapter = new WorkDetailsAdapter();
    adapter.listener = new IntentLauncher(adapter);
    adapter.layoutHelper = new CallbackHolder(adapter);
    // compact starts false here, and onResume sets it back to false each time the fragment
    // resumes.
    adapter.compact = false;
    // The orphan colour is resolved through the application context, while the document colour
    // below uses the activity.
    adapter.orphanBackgroundColor = ContextCompat.getColor(MyApplication.appContext, R.color.dettagli_lavoro_orphan_component);
    adapter.activity = activity;
    adapter.options = options;
    adapter.data = options.layoutCache;
    adapter.documentBackgroundColor = ContextCompat.getColor(activity, R.color.grigio_chiaro);
    // The preference is read once, when the adapter is built, so a later change shows only after
    // the fragment is created again.
    adapter.showCustomerRef = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE)
        .getBoolean("mesShowCustomerRefCodeOnOrderArticle", false);
    // The adapter's callback is the tab listener's own adapter object, not this fragment.
    adapter.callback = options.adapter;
    this.adapter = adapter;
    recyclerView.setAdapter(adapter);
    // Runs after the adapter is attached, so the first frame already reflects the current loading
    // flag.
    updateVisibility();
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View result = inflater.inflate(R.layout.fragment_dettagli_lavoro_dati,
        container, false);
    recyclerView = (RecyclerView) result.findViewById(R.id.recyclerView);
    progressBar = (ProgressBar) result.findViewById(R.id.progressBar);
    // A vertical linear layout manager is set here, before any adapter exists.
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    ColorIds.applyInsets(recyclerView);
    return result;
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Assumes onActivityCreated has already built the adapter, which is the fragment lifecycle
    // order.
    adapter.compact = false;
  }

  public DatiFragment(final int i) {}
}
