/*
 * Autocomplete dropdown adapter for the store-movements screen: it reads the shared
 * AutocompleteState, whose result carries a scan state and an item list, and shows one row per
 * item when the list is populated or one status row otherwise. Filtering goes to an
 * AutocompleteFilter created for the state's request type, and that type also chooses the row
 * layout and the field shown. The host fragment's movement controller supplies whether an article
 * is already set and the counts of its last lookup, which feed the status message.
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

import it.mimedex.iriday.AutocompleteFilter;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.StoreMovementsFragment;
import it.mimedex.iriday.mes.R;

public final class SelectionListener extends BaseAdapter implements Filterable {
    public final AutocompleteState state;
    public final AutocompleteFilter filter;
    public final LayoutInflater inflater;
    public final StoreMovementsFragment host;
    public boolean enabled;
    public final MultiTextWatcher notifier;

    public SelectionListener(StoreMovementsFragment fragment,
                      Activity activity, AutocompleteState state) {
        this.notifier = new MultiTextWatcher(this, 13);
        this.host = fragment;
        this.state = state;
        this.filter = new AutocompleteFilter(this, state.type);
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        ListState listState = state.result;
        // Any state other than POPULATED reports exactly one row, the status row built by getView.
        return listState.state == ScanState.POPULATED ? listState.items.size() : 1;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Items are not exposed here; getView reads from state.result directly by position.
     */
    @Override
    public Object getItem(int position) {
        return "";
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Only populated rows can be selected, so the status row is never clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return state.result.state == ScanState.POPULATED;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Type and result are read once, so the row and the tag set at the end use the same
        // values.
        RequestType type = state.type;
        ListState listState = state.result;
        if (listState.state == ScanState.POPULATED) {
            switch (type) {
                case ARTICLE:
                    // The recycled view passed in is ignored; every call inflates a new row.
                    v = inflater.inflate(R.layout.fragment_store_movements_article_populated_row, parent, false);
                    StockItem2 article = (StockItem2) listState.items.get(position);
                    ((TextView) v.findViewById(R.id.codeTV)).setText(article.articleCode);
                    break;
                case SOURCE_STORE:
                case DESTINATION_STORE:
                    v = inflater.inflate(R.layout.fragment_store_movements_store_populated_row, parent, false);
                    StoreLocation store = (StoreLocation) listState.items.get(position);
                    ((TextView) v.findViewById(R.id.pathTV)).setText(UiUtils.fromHtml(store.label));
                    break;
                case TRACEABILITY:
                    DataRecord lot = (DataRecord) listState.items.get(position);

                    // With an article set the lot row omits the article; otherwise the article
                    // name is shown, but only if the lot has details.
                    if (host.movement.isArticleSet()) {
                        v = inflater.inflate(R.layout.fragment_store_movements_lot_populated_row, parent, false);
                    }
                    else {
                        v = inflater.inflate(R.layout.fragment_store_movements_lot_with_article_populated_row, parent, false);
                        if (lot.details != null) {
                            ((TextView) v.findViewById(R.id.articleCodeTV)).setText(lot.details.articleCode);
                        }
                    }

                    ((TextView) v.findViewById(R.id.lotCodeTV)).setText(lot.title);
                    break;
                default:
                    v = null;
                    break;
            }
        }
        else {
            v = inflater.inflate(R.layout.fragment_store_movements_not_populated_row, parent, false);

            // show status message or progress bar
            TextView messageTV = v.findViewById(R.id.messageTV);
            View progressBar = v.findViewById(R.id.progressbar);

            // Loading hides the message and shows the spinner; INVISIBLE keeps the row's layout
            // size steady.
            if (listState.state == ScanState.LOADING) {
                messageTV.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
            else {
                StoreController con = host.movement;
                Resources res = MyApplication.appContext.getResources();
                // The message stays empty for any state ordinal not handled below, so the text
                // view is shown blank.
                String message = "";
                int count;

                // Show empty/error message for list, chosen by the position of the list state
                switch (listState.state.ordinal()) {
                    // Branches go by enum ordinal: ScanState ordinal 0 and RequestType ordinals 0
                    // to 3 are matched by declaration order, so reordering either enum changes
                    // which branch runs.
                    case 0:
                        // display the count of the last lookup that matches the request type, if above zero
                        switch (type.ordinal()) {
                            case 0:
                                count = con.lastResult.articles.count;
                                break;
                            case 1:
                                count = con.lastResult.sourceStores.count;
                                break;
                            case 2:
                                count = con.lastResult.destinationStores.count;
                                break;
                            case 3:
                                count = con.lastResult.lots.count;
                                break;
                            default:
                                count = 0;
                                break;
                        }
                        // Example: count 3 picks the plural form for 3 and also passes 3 as the
                        // format argument; a count of 0 leaves the message empty.
                        if (count > 0)
                            message = res.getQuantityString(R.plurals.autocomplete_status_message_under_threshold,
                                    count, count);
                        break;
                    // Ordinals 2, 5 and 8 share the generic empty-result message.
                    case 2:
                    case 5:
                    case 8:
                        message = res.getString(R.string.autocomplete_status_message_empty);
                        break;
                    // Ordinal 6 shows the wrong-operation barcode message instead.
                    case 6:
                        message = res.getString(R.string.autocomplete_status_message_barcode_wrong_operation_id);
                        break;
                }

                messageTV.setText(message);
                messageTV.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        // tag the view with the request type
        v.setTag(type);

        return v;
    }
}
