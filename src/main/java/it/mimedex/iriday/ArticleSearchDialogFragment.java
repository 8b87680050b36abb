/*
 * Dialog that searches articles for one accounting document, whose id and emission number come
 * from the arguments, with the emission number used as the title. Typing in the search field
 * reaches startSearch, which cancels the running ArticleSearchTask and starts a new one with the
 * current text. The results sit in dialogBuilder, which is also the adapter's data, and
 * updateMessage picks the hint shown above the list and refreshes it. The content is wrapped in an
 * ExpiryLayout that reports to onChange, and cancelling also goes through onChange. onPause
 * cancels the running task and onResume runs the search again with the current text.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import unnamed.UiUtils;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.ActionClickListener;
import unnamed.ArticleSearchResult;
import unnamed.ArticleSearchRow;
import unnamed.ArticleSearchRowType;
import unnamed.ArticleSearchState;
import unnamed.CancelClickListener;
import unnamed.ChangeTracker;
import unnamed.CheckRecordAdapter;
import unnamed.ContentListener;
import unnamed.DebugLog;
import unnamed.EnterKeyListener;
import unnamed.ExpiryLayout;
import unnamed.FilterHolder;

/**
 * Article search for one accounting document. Results live in the ArticleSearchState dialogBuilder.
 * Any interaction reschedules the activity's expiry.
 */
public class ArticleSearchDialogFragment extends DialogFragment implements ChangeTracker {

    static { DebugLog.makeLogTag("ShipCheckArtSearchDF"); }

    public final static int defaultValue = 0;

    public TextView messageView;
    public CheckRecordAdapter adapter;
    // Il campo di testo
    public EditText searchEditText;

    /**
     * adapter.data is set to this same object in onCreateDialog, so replacing it later would leave
     * the adapter showing the old one.
     */
    public ArticleSearchState dialogBuilder;

    /**
     * The single search in flight; startSearch and onPause cancel it before it is replaced or the
     * fragment is paused.
     */
    public ArticleSearchTask searchTask;

    /**
     * Set in onCreateDialog from the hosting ShipmentsCheckActivity and cleared in onDetach, which
     * is why onChange checks it for null.
     */
    public ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment activityState;

    public ArticleSearchDialogFragment() {}

    public ArticleSearchDialogFragment(int i) {}

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The host must be a ShipmentsCheckActivity, otherwise this cast throws
        // ClassCastException.
        activityState = ((ShipmentsCheckActivity)getActivity()).headlessFragment;
        final int accountingDocumentId = getArguments().getInt("accountingDocumentId");

        // Contenitore dei risultati della ricerca, passato all'adapter
        dialogBuilder = new ArticleSearchState();
        // It carries the results and the document id as the adapter's source, while alertBuilder
        // builds the visible dialog.
        dialogBuilder.searchResult = new ArticleSearchResult();
        dialogBuilder.documentId = accountingDocumentId;

        final Activity activity = getActivity();
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View alertTitleView = inflater.inflate(R.layout.dialog_fragment_shipments_check_record_title, null);

        final TextView originalLabel = (TextView)alertTitleView.findViewById(R.id.titoloTV);
        originalLabel.setText(getArguments().getString("emissionNumber"));
        final View detailView = alertTitleView.findViewById(R.id.sottotitoloTV);
        detailView.setVisibility(View.GONE);

        final View alertContentView = inflater.inflate(R.layout.dialog_fragment_shipments_check_article_search, null);
        messageView = alertContentView.findViewById(R.id.messageTV);
        final RecyclerView recyclerView = alertContentView.findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        final ContentListener contentListener = new ContentListener(this, (byte) 6);
        adapter = new CheckRecordAdapter((byte) 1);
        adapter.clickListener = new ActionClickListener(adapter, (byte) 25);
        adapter.data = dialogBuilder;
        adapter.listener = contentListener;
        recyclerView.setAdapter(adapter);

        searchEditText = (EditText) alertContentView.findViewById(R.id.searchET);
        searchEditText.setOnKeyListener(new EnterKeyListener((byte) 4));

        // Text changes reach startSearch through the FilterHolder, so edits cancel and restart the
        // search.
        searchEditText.addTextChangedListener(new FilterHolder(this::startSearch));

        alertContentView.findViewById(R.id.clearSearchIV).setOnClickListener(new ActionClickListener(this, (byte) 24));

        final Activity parentActivity = getActivity();
        // With this fragment as its listener, interaction inside the ExpiryLayout is routed to
        // onChange.
        final ExpiryLayout rv = new ExpiryLayout(parentActivity);
        rv.setImpostaScadenzaListener(this);
        rv.addView(alertContentView);

        // Titolo e contenuto personalizzati del dialog
        alertBuilder.setCustomTitle(alertTitleView);
        alertBuilder.setView(rv);
        alertBuilder.setNegativeButton(R.string.annulla, new CancelClickListener(this));
        final Dialog dialog = alertBuilder.create();
        dialog.show();

        // Touching outside does not cancel; only the Annulla button or back does, and both reach
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);
        UiUtils.configureDialogWindow(dialog.getWindow(), false);
        // On a fresh dialog the search text is empty, so this shows the type-to-search hint.
        updateMessage();

        // Focus and keyboard are requested only on first creation, not after a restore; the
        // keyboard request is posted 200 ms later on the field.
        if (savedInstanceState == null && searchEditText != null) {
            searchEditText.requestFocus();
            searchEditText.postDelayed(() -> UiUtils.showKeyboard(searchEditText), 200);
        }

        return dialog;
    }

    /**
     * Empty search text gives the type-to-search hint. Non-empty text gives the no-articles hint
     * unless at least one row is of kind ARTICLE, which sets remarksId to -1 and hides the
     * message; for example, text "bolt" with only non-article rows still shows no-articles. The
     * list is then always refreshed, unless the fragment is detached, in which case nothing
     * happens.
     */
    public final void updateMessage() {
        if (getActivity() == null)
            return;
        int remarksId;
        if (! TextUtils.isEmpty(dialogBuilder.searchResult.text)) {
            remarksId = R.string.shipments_check_article_search_dialog_no_articles;
            for (final ArticleSearchRow anagraphicDBOWrapper: dialogBuilder.searchResult.items) {
                if (anagraphicDBOWrapper.kind == ArticleSearchRowType.ARTICLE) {
                    remarksId = -1;
                    break;
                }
            }
        }
        else
            remarksId = R.string.shipments_check_article_search_dialog_type_to_search;

        if (remarksId != -1) {
            messageView.setText(remarksId);
            messageView.setVisibility(View.VISIBLE);
        }
        else
            messageView.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }


    /**
     * Avvia una nuova ricerca con il testo corrente, annullando quella in corso.
     */
    public final void startSearch() {
        // Before onCreateDialog has created the field, nothing is searched.
        if (searchEditText == null)
            return;
        if (searchTask != null)
            searchTask.cancel(true);
        searchTask = new ArticleSearchTask(this, searchEditText.getText().toString());
        searchTask.execute();
    }

    @Override
    public final void onPause() {
        if (searchTask != null)
            searchTask.cancel(true);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming reruns the search with whatever text the field holds, replacing the task
        // cancelled in onPause; on first display this searches with empty text.
        startSearch();
    }
    @Override // ChangeTracker
    public final void onChange() {
        // activityState is null after onDetach, so late interactions are ignored.
        if (activityState != null)
            activityState.scheduleExpiry();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling counts as an interaction, so the expiry is rescheduled before the dialog goes
        // away.
        onChange();
        super.onCancel(dialog);
    }

    @Override
    public final void onDetach() {
        activityState = null;
        super.onDetach();
    }
}
