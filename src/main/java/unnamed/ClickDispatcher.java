package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import it.mimedex.iriday.StoreMovementsFragment;

/**
 * Handles list item clicks with the behaviour chosen by kind, using target as the object that
 * behaviour expects.
 */
public final class ClickDispatcher implements AdapterView.OnItemClickListener {
	public final Object target;
	public final int kind;
	public ClickDispatcher(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (kind) {
			case 0: {
				SuggestionPopup suggestionPopup = (SuggestionPopup) target;
				final AdapterView listView = suggestionPopup.listView;
				listView.setSelection(position);
				// Forwards the click only if the list has its own listener, and always dismisses
				// the popup afterwards.
				if (listView.getOnItemClickListener() != null) {
					listView.performItemClick(view, position, suggestionPopup.adapter.getItemId(position));
				}
				suggestionPopup.dismiss();
				break;

			}
			case 1: {
				SpinnerDropdown spinnerDropdown = (SpinnerDropdown) target;
				final SpinnerHost dropdownPopup = spinnerDropdown.popup;
				// A negative position means no item was given, so the popup's current selection is
				// used, or null when the popup is hidden.
				spinnerDropdown.setSelectedItem(position < 0 ? (!dropdownPopup.popupWindow.isShowing() ? null : dropdownPopup.dropDownList.getSelectedItem()) :
					spinnerDropdown.getAdapter().getItem(position));
				AdapterView.OnItemClickListener onItemClickListener = spinnerDropdown.getOnItemClickListener();
				if (onItemClickListener != null) {
					// With no view or position, the values come from the visible dropdown; when it
					// is hidden they are null, -1 and Long.MIN_VALUE.
					if (view == null || position < 0) {
						view = !dropdownPopup.popupWindow.isShowing() ? null : dropdownPopup.dropDownList.getSelectedView();
						position = !dropdownPopup.popupWindow.isShowing() ? -1 : dropdownPopup.dropDownList.getSelectedItemPosition();
						id = !dropdownPopup.popupWindow.isShowing() ? Long.MIN_VALUE : dropdownPopup.dropDownList.getSelectedItemId();
					}
					onItemClickListener.onItemClick(
						dropdownPopup.dropDownList, view, position, id);
				}
				dropdownPopup.dismiss();
				break;
			}
			case 2: {
				((SearchView) target).n(position);
				break;
			}
			default: {
				final StoreMovementsFragment storeMovementsFragment = (StoreMovementsFragment) target;
				// The view's tag picks which selector's current list the clicked position indexes
				// into.
				RequestType type = (RequestType) view.getTag();
				switch (type) {
					case ARTICLE: {
						storeMovementsFragment.setArticle((StockItem2) storeMovementsFragment.articleSelector.result.items.get(position), false);
						break;
					}
					case SOURCE_STORE: {
						storeMovementsFragment.setSourceStore((Store) storeMovementsFragment.sourceStoreSelector.result.items.get(position), false);
						break;
					}
					case DESTINATION_STORE: {
						storeMovementsFragment.setDestinationStore((Store) storeMovementsFragment.destinationStoreSelector.result.items.get(position), false);
						break;
					}
					case TRACEABILITY: {
						storeMovementsFragment.setLot((DataRecord) storeMovementsFragment.traceabilitySelector.result.items.get(position), false);
						break;
					}
				}
				UiUtils.hideKeyboard(storeMovementsFragment.articleField.view);
				break;
			}
		}
	}
}
