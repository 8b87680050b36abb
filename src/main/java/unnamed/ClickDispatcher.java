/*
 * Item-click listener for the store movements suggestion lists. The clicked row's view tag tells
 * which field the list serves: article, source store, destination store or lot. The item at the
 * clicked position in that field's suggestion result is set on the fragment, and then the keyboard
 * is hidden.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;


import it.mimedex.iriday.StoreMovementsFragment;

public final class ClickDispatcher implements AdapterView.OnItemClickListener {
	public final Object target;
	public final int kind;
	public ClickDispatcher(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Every kind takes the default branch, so the kind value does not change behavior.
		switch (kind) {
			default: {
				final StoreMovementsFragment storeMovementsFragment = (StoreMovementsFragment) target;
				// Each row view must carry its RequestType as tag; a null tag makes the enum
				// switch throw NullPointerException.
				RequestType type = (RequestType) view.getTag();
				switch (type) {
					case ARTICLE: {
						storeMovementsFragment.setArticle((StockItem2) storeMovementsFragment.articleSuggestions.result.items.get(position), false);
						break;
					}
					case SOURCE_STORE: {
						storeMovementsFragment.setSourceStore((StoreLocation) storeMovementsFragment.sourceStoreSuggestions.result.items.get(position), false);
						break;
					}
					case DESTINATION_STORE: {
						storeMovementsFragment.setDestinationStore((StoreLocation) storeMovementsFragment.destinationStoreSuggestions.result.items.get(position), false);
						break;
					}
					case TRACEABILITY: {
						storeMovementsFragment.setLot((DataRecord) storeMovementsFragment.lotSuggestions.result.items.get(position), false);
						break;
					}
				}
				// The keyboard is hidden after every tag type, using the article field's
				// container.
				UiUtils.hideKeyboard(storeMovementsFragment.articleField.container);
				break;
			}
		}
	}
}
