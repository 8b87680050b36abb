package it.mimedex.iriday;

import java.util.Comparator;

import unnamed.ItemEntry;
import unnamed.PopupItem;

/**
 * Orders popup items by the name of the ItemEntry each one indexes in activityState.items, using
 * String.compareTo, which is case-sensitive.
 */
public final class ItemNameComparator implements Comparator<PopupItem> {
	public final PopupModel model;

	public ItemNameComparator(PopupModel model) {
		this.model = model;
	}

	@Override
	public final int compare(PopupItem popupItem1, PopupItem popupItem2) {
		return ((ItemEntry) model.activityState.items.get(popupItem1.itemIndex)).name.compareTo(((ItemEntry) model.activityState.items.get(popupItem2.itemIndex)).name);

	}
}
