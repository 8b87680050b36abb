/*
 * Forwards an item click to one of three popups picked by kind; target is cast to that kind's
 * type, so the two must be set together before onItemClick runs.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/** Library part of the mixed class ClickDispatcher (AppCompat suggestion popup, spinner dropdown and SearchView item clicks, kinds 0-2), moved verbatim out of the build: ClickDispatcher keeps the app's store-movements kind. */
final class ClickDispatcherLibrary {
	public Object target;
	public int kind;

	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (kind) {
			case 0: {
				SuggestionPopup suggestionPopup = (SuggestionPopup) target;
				final AdapterView listView = suggestionPopup.listView;
				listView.setSelection(position);
				// The click is replayed only when the list has a listener; dismissal follows
				// either way.
				if (listView.getOnItemClickListener() != null) {
					listView.performItemClick(view, position, suggestionPopup.adapter.getItemId(position));
				}
				suggestionPopup.dismiss();
				break;

			}
			case 1: {
				SpinnerDropdown spinnerDropdown = (SpinnerDropdown) target;
				final SpinnerHost dropdownPopup = spinnerDropdown.popup;
				// A negative position carries no row, so the selection falls back to the
				// dropdown's current item, or null when it is hidden.
				spinnerDropdown.setSelectedItem(position < 0 ? (!dropdownPopup.popupWindow.isShowing() ? null : dropdownPopup.dropDownList.getSelectedItem()) :
					spinnerDropdown.getAdapter().getItem(position));
				AdapterView.OnItemClickListener onItemClickListener = spinnerDropdown.getOnItemClickListener();
				if (onItemClickListener != null) {
					// A missing view or position is refilled from the dropdown list, or set to
					// null, -1 and Long.MIN_VALUE when the popup is hidden.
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
		}
	}
}
