/*
 * Shows the title of an article stage and a scrollable list for it, in a dialog fragment that
 * works off the host activity's shared state. `onCreateDialog` reads the host state and looks up
 * the stage from an id in the arguments; if no stage matches, it clears the operation runner and
 * dismisses. A load task is started on each resume and cancelled on pause, so it only runs while
 * the fragment is in the foreground. Change notifications are passed on to the host state's
 * `refresh` until `onDetach` drops the reference.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.ArticleStageItem;
import unnamed.ClickHandler;
import unnamed.DebugLog;
import unnamed.EquipmentListAdapter;
import unnamed.QuizResultHolder;
import unnamed.ChangeTracker;
import unnamed.ScrollActionDispatcher;

public class RequiredEquipmentDialog extends DialogFragment
        implements ChangeTracker {
    public static final int NO_FLAGS = 0;

    static {
        DebugLog.makeLogTag("ShowReqEquipDF");
    }

    public LavoriActivity.LavoriState host;
    public ArticleStage lavoro;
    public EquipmentStagesLoadTask stagesTask;
    public TextView titleText;
    public RecyclerView recycler;
    public ProgressBar progressBar;
    public boolean loading;
    public EquipmentListAdapter adapter;
    /**
     * Created once per fragment instance and handed to the adapter in `onCreateDialog`.
     */
    public final QuizResultHolder itemCallback = new QuizResultHolder(11);

    @Override
    public final void onChange() {
        // Read into a local so the null check and the call use the same reference; after
        // `onDetach` sets `host` to null, later change notifications are ignored.
        LavoriActivity.LavoriState h = host;
        if (h != null)
            h.refresh();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling clears any pending runner operations before the default cancel handling runs.
        OperationSequenceRunner r = host.operationRunner;
        if (r != null)
            r.clear();
        super.onCancel(dialog);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Must be set before the lookup below, and the hosting activity must be a
        // `LavoriActivity`.
        host = ((LavoriActivity) getActivity()).headless;

        Bundle args = getArguments();
        // The arguments must hold an `ArticleStageItem` under this key; nothing here guards
        // against a missing entry.
        ArticleStageItem articleStageItem = (ArticleStageItem) args
                .getSerializable("articleStageItemKey");

        lavoro = (ArticleStage) host.articlesById.get(articleStageItem.articleStageId);
        // Unknown id: the runner is cleared, the fragment dismisses itself, and a bare dialog is
        // returned because this method must still return one.
        if (lavoro == null) {
            OperationSequenceRunner r = host.operationRunner;
            if (r != null)
                r.clear();
            dismiss();
            return builder.create();
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        titleText = (TextView) inflater.inflate(
                R.layout.dialog_fragment_title, null);
        titleText.setText(lavoro.getTitle());
        View view = inflater.inflate(
                R.layout.dialog_fragment_recyclerview_no_horizontal_margin, null);
        recycler = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressbar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity());
        recycler.setLayoutManager(layoutManager);
        adapter = new EquipmentListAdapter(itemCallback);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new ScrollActionDispatcher(this, 10));

        builder.setCustomTitle(titleText);
        builder.setView(view);

        builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this));
        builder.setNegativeButton(R.string.annulla, new ClickHandler(this, 16));

        Dialog dialog = builder.create();
        dialog.show();
        // Outside touches do not cancel; back still cancels and reaches `onCancel`.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final void onDetach() {
        host = null;
        lavoro = null;
        super.onDetach();
    }

    @Override
    public final void onPause() {
        // Null until the first `onResume`; `cancel(true)` asks the running task to stop.
        if (stagesTask != null)
            stagesTask.cancel(true);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new task is built on every resume, matching the cancel done in `onPause`.
        stagesTask = new EquipmentStagesLoadTask(this);
        stagesTask.execute();
    }
}
