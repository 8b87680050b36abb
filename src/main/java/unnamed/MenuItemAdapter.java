/*
 * Lists the entries of menu.j from menuView.d while skipping the one entry identical to menu.v, if
 * there is one. updateExcludedIndex finds that entry's index at construction and again on every
 * notifyDataSetChanged. getCount and getItem both shift around that index and call menu.i() before
 * each read of menu.j.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class MenuItemAdapter extends BaseAdapter {
    public final ah0 menuView;
    public int excludedIndex = -1; // index of the item left out of the list, -1 for none
    public MenuItemAdapter(ah0 menu) {
        menuView = menu;
        updateExcludedIndex();
    }
    public final void updateExcludedIndex() {
        rm0 menu = menuView.d;
        vm0 visibleMenuItem = menu.v;
        if (visibleMenuItem != null) {
            menu.i();
            ArrayList<vm0> nonHiddenItems = menu.j;
            for (int i = 0, size = nonHiddenItems.size(); i < size; i++) {
                // Compared by reference, so only that very object is excluded; if it is absent
                // from the list the loop ends and the index falls back to -1.
                if (nonHiddenItems.get(i) == visibleMenuItem) {
                    excludedIndex = i;
                    return;
                }
            }
        }
        excludedIndex = -1; // nothing excluded
    }
    @Override
    public final vm0 getItem(int position) {
        rm0 menu = menuView.d;
        menu.i();
        ArrayList<vm0> nonHiddenItems = menu.j;
        // Example: with four entries and excludedIndex 1, getCount gives 3 and positions 0, 1 and
        // 2 map to entries 0, 2 and 3.
        if (excludedIndex >= 0 && position >= excludedIndex) {
            position++; // skip the excluded item
        }
        return nonHiddenItems.get(position);
    }
    @Override
    public final int getCount() {
        rm0 menu = menuView.d;
        menu.i();
        int count = menu.j.size();
        if (excludedIndex < 0) {
            return count;
        }
        return count - 1; // the excluded item is not counted
    }
    @Override
    public final long getItemId(int position) {
        return position;
    }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is offered for reuse, and it is not attached to
            // parent; every row is cast to nn0 before the item is passed to its c method.
            convertView = menuView.c
                    .inflate(R.layout.abc_list_menu_item_layout, parent, false);
        }
        nn0 itemView = (nn0) convertView;
        itemView.c(getItem(position));
        return convertView;
    }
    @Override
    public final void notifyDataSetChanged() {
        updateExcludedIndex();
        super.notifyDataSetChanged();
    }
}
