/*
 * Lists the history of store movements in a RecyclerView backed by one StoreMovementList, created
 * in the constructor and handed to the adapter built in onCreateView. Loading happens in a
 * StoreMovementsLoadTask that is started on every resume and on every refresh. Before a new task
 * starts, the previous one is cancelled, so only the latest load is meant to run. A pause cancels
 * any running task. The adapter also receives the host activity, its movement settings and three
 * colours for load, unload and moving rows.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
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
import unnamed.ContainerFragment;
import unnamed.DebugLog;
import androidx.recyclerview.widget.DividerItemDecoration;
import unnamed.StoreMovementList;
import unnamed.LoadState;

public class StoreHistoryFragment extends ContainerFragment {

    static {
        DebugLog.makeLogTag("StoreHistoyFrgm");
    }

    //region FIELDS
    public RecyclerView recyclerView;
    public TextView emptyView;
    public ProgressBar progressBar;
    /**
     * Stays NOT_EXECUTED until the first resume or refresh sets it to ONGOING.
     */
    public LoadState loadState = LoadState.NOT_EXECUTED;
    public static final int INITIAL_ID = 0;
    /**
     * Final, so the adapter's reference set in onCreateView keeps pointing at the same holder for
     * the fragment's life.
     */
    public final StoreMovementList items;
    /**
     * Holds only the most recent task; older ones are cancelled before it is replaced.
     */
    public StoreMovementsLoadTask loadTask;
    public StoreMovementsHistoryAdapter adapter;
    //endregion

    public StoreHistoryFragment() {
        super(0);
        StoreMovementList holder = new StoreMovementList();
        holder.list = new ArrayList<>();
        items = holder;
    }

    //region LIFECYCLE METHODS

    //region onActivityCreated
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StoreMovementsActivity activity = (StoreMovementsActivity) getActivity();
        Session sess = activity.headlessFragment.movementData;
    }
    //endregion

    //region onCreateView
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The cast requires the host to be StoreMovementsActivity; a new adapter is built for each
        // view but shares the same items holder.
        StoreMovementsActivity activity = (StoreMovementsActivity) getActivity();
        StoreMovementsHistoryAdapter historyAdapter = new StoreMovementsHistoryAdapter();
        historyAdapter.activity = activity;
        historyAdapter.settings = activity.headlessFragment.movementData;
        historyAdapter.movements = items;
        // The colours are resolved once here from the application context and kept on the adapter.
        historyAdapter.loadColor = ContextCompat.getColor(MyApplication.appContext, R.color.store_load);
        historyAdapter.unloadColor = ContextCompat.getColor(MyApplication.appContext, R.color.store_unload);
        historyAdapter.movingColor = ContextCompat.getColor(MyApplication.appContext, R.color.store_moving);
        adapter = historyAdapter;

        View view = inflater.inflate(R.layout.fragment_store_movements_history,
                                     container, false /* attachToRoot */);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        progressBar = view.findViewById(R.id.progressBar);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        ColorIds.applyInsets(recyclerView);
        return view;
    }
    //endregion

    //region onResume
    @Override
    public final void onResume() {
        super.onResume();

        if (loadTask != null) {
            // Cancelling with interruption stops a task left over from an earlier resume before a
            // new one is created.
            loadTask.cancel(true);
        }
        // The state is marked ONGOING before execute, so it already reads as loading while the new
        // task is queued.
        loadState = LoadState.ONGOING;
        loadTask = new StoreMovementsLoadTask(this);
        loadTask.execute();
    }
    //endregion

    //region onPause
    @Override
    public final void onPause() {
        // The field is not cleared, so the next resume or refresh cancels this task again, which
        // has no effect on a task that has already ended.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onPause();
    }
    //endregion

    //endregion

    @Override
    public final void refresh() {

        // Repeats the onResume restart so a refresh never leaves two loads running at once.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadState = LoadState.ONGOING;
        loadTask = new StoreMovementsLoadTask(this);
        loadTask.execute();
    }

}
