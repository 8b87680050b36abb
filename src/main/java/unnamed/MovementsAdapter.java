/*
 * Feeds a list of store-movement search results: one row per result once the search is populated,
 * otherwise a single status row with a spinner or a message. state holds the search type in first
 * and a ScanResult in second. getCount, getView and isEnabled all read its status, so the list
 * must be refreshed whenever that result changes. The row layout depends on the search type and,
 * for lots, on whether the host fragment's movement already has an article selected. Filtering
 * goes to a ShipmentsSearchFilter built for the same search type.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.ShipmentsSearchFilter;
import it.mimedex.iriday.StoreMovementsFragment;
import it.mimedex.iriday.mes.R;

public final class MovementsAdapter extends BaseAdapter
        implements Filterable
{
    public final FilterHolder filterLock = new FilterHolder(this, (byte) 16);
    /**
     * Il Filtro
     */
    public final ShipmentsSearchFilter filter;
    /**
     * Il LayoutInflater per creare le nuove View.
     */
    public final LayoutInflater inflater;
    /**
     * Tipo di ricerca e risultato correnti
     */
    public final ActivityInProgressHeader state;
    /**
     * Il fragment che ospita l'adapter
     */
    public final StoreMovementsFragment host;
    public boolean filterEnabled;

    public MovementsAdapter(final StoreMovementsFragment frag,
                     final Activity act,
                     final ActivityInProgressHeader providerData)
    {
        host = frag;
        state = providerData;
        // The filter's search type is fixed here from providerData.first and does not follow later
        // changes.
        filter = new ShipmentsSearchFilter(this, (SearchType) providerData.first);
        inflater = LayoutInflater.from(act);
    }

    @Override
    public final int getCount()
    {
        // Any status other than POPULATED yields exactly one row, which holds the spinner or the
        // message.
        final ScanResult result = (ScanResult) state.second;
        if (result.status == LoadState2.POPULATED)
            return result.items.size();
        else
            return 1;
    }

    @Override
    public final Object getItem(int position)
    {
        // getView reads items from state.second directly, so getItem and getItemId are not used to
        // build rows.
        return "";
    }

    @Override
    public final long getItemId(int position)
    {
        return 0;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent)
    {
        final ActivityInProgressHeader state = this.state;
        final ScanResult result = (ScanResult) state.second;
        final SearchType source = (SearchType) state.first;
        // Every branch inflates a new row and ignores the recycled view passed in.
        if (result.status == LoadState2.POPULATED)
        {
            switch (source)
            {
                case ARTICLE:
                    view = inflater.inflate(R.layout.fragment_store_movements_article_populated_row, parent, false);

                    final ArticleItem article = (ArticleItem) ((ScanResult) state.second).items.get(position);

                    final TextView codeTV = view.findViewById(R.id.codeTV);

                    codeTV.setText(article.code);
                    break;

                case SOURCE_STORE:
                case DESTINATION_STORE:
                    view = inflater.inflate(R.layout.fragment_store_movements_store_populated_row, parent, false);

                    final StoreItem store = (StoreItem) ((ScanResult) state.second).items.get(position);

                    final TextView pathTV = view.findViewById(R.id.pathTV);

                    // The stored path parts go through UiUtils.fromHtml before they are shown.
                    final String path = UiUtils.fromHtml(store.pathParts);
                    pathTV.setText(path);
                    break;

                case TRACEABILITY:

                    final LotItem lotto = (LotItem) ((ScanResult) state.second).items.get(position);
                    final StoreMovementsStatus movement = host.movement;

                    // With an article already chosen, the lot row leaves out the article code;
                    // otherwise the wider layout shows it whenever the lot has an article.
                    if (movement.isArticleSelected())
                    {
                        view = inflater.inflate(R.layout.fragment_store_movements_lot_populated_row, parent, false);
                    }
                    else
                    {
                        view = inflater.inflate(R.layout.fragment_store_movements_lot_with_article_populated_row, parent, false);

                        // visualizza il codice dell'articolo associato
                        if (lotto.article != null)
                        {
                            final TextView articleCodeTV = view.findViewById(R.id.articleCodeTV);
                            articleCodeTV.setText(lotto.article.code);
                        }
                    }

                    // visualizza il codice del lotto
                    final TextView lotCodeTV = view.findViewById(R.id.lotCodeTV);
                    lotCodeTV.setText(lotto.code);
                    break;

                default:
                    view = null;
                    break;
            }
        }
        else
        {
            view = inflater.inflate(R.layout.fragment_store_movements_not_populated_row, parent, false);

            final TextView messageTV = view.findViewById(R.id.messageTV);
            final View progressBar = view.findViewById(R.id.progressbar);

            // LOADING shows only the progress bar; every other non-populated status shows only the
            // message.
            if (((ScanResult) state.second).status == LoadState2.LOADING)
            {
                messageTV.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                final StoreMovementsStatus mvt = host.movement;
                final Resources r = MyApplication.context.getResources();
                // Statuses not handled below, and status ordinal 0 with a zero count, leave the
                // message empty.
                String messageString = "";

                // Both status and source are matched by ordinal, so reordering LoadState2 or
                // SearchType constants changes which message or counter is used.
                switch (((ScanResult) state.second).status.ordinal())
                {
                    case 0:
                        // count comes from the counter that matches the search source. For
                        // example, with 3 matches it is passed as both the plural quantity and the
                        // format argument, giving the under-threshold text for 3.
                        int count = 0;

                        switch (source.ordinal())
                        {
                            case 0:
                                count = ((SearchCounter) mvt.counters.articleCounter).count;
                                break;

                            case 1:
                                count = ((SearchCounter) mvt.counters.sourceStoreCounter).count;
                                break;

                            case 2:
                                count = ((SearchCounter) mvt.counters.traceabilityCounter).count;
                                break;

                            case 3:
                                count = ((SearchCounter) mvt.counters.destinationStoreCounter).count;
                                break;
                        }

                        if (count > 0)
                            messageString = r.getQuantityString(R.plurals.autocomplete_status_message_under_threshold, count, count);
                        break;

                    case 2:
                    case 5:
                    case 8:
                        messageString = r.getString(R.string.autocomplete_status_message_empty);
                        break;

                    case 6:
                        messageString = r.getString(R.string.autocomplete_status_message_barcode_wrong_operation_id);
                        break;
                }

                messageTV.setText(messageString);

                messageTV.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
        view.setTag(source);
        return view;
    }

    @Override
    public final boolean isEnabled(int position)
    {
        // Only populated rows are enabled, so the single status row cannot be selected.
        return ((ScanResult) state.second).status == LoadState2.POPULATED;
    }

    @Override
    public final Filter getFilter()
    {
        // Returns the one filter created in the constructor, on every call.
        return filter;
    }
}
