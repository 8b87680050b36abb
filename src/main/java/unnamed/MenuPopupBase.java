/*
 * Shared base for menu popups. It measures an adapter's widest item to size a popup, and routes
 * list clicks back to the menu model behind the adapter. Subclasses supply anchoring, offsets,
 * gravity, modality and dismissal through the abstract setters. The init and selection presenter
 * hooks are final no-ops, so subclasses cannot override them and selection callbacks always report
 * the event as not handled.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/**
 * Base class for menu popups.
 */
public abstract class MenuPopupBase implements ShowableMenu, MenuPresenterContract, AdapterView.OnItemClickListener {
    public Rect popupBounds;

    /**
     * Measures every item with unconstrained specs and returns the largest width, capped at
     * maxAllowedWidth. For example, widths 120 then 300 with a cap of 250 return 250 at the second
     * item. An empty adapter returns 0.
     */
    public static int measureContentWidth(ListAdapter adapter, Context context, int maxAllowedWidth) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int maxWidth = 0;
        View itemView = null;

        final int count = adapter.getCount();
        int previousViewType = 0;
        // Layout parent used for some item views.
        FrameLayout measureParent = null;
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A recycled view is reused only while consecutive items share a view type; passing a
            // view of another type to getView could give a wrongly built item.
            if (positionType != previousViewType) {
                // If first or views changed, don't reuse previous view.
                previousViewType = positionType;
                itemView = null;
            }

            // Created lazily, so an empty adapter allocates no FrameLayout.
            if (measureParent == null) {
                measureParent = new FrameLayout(context);
            }

            itemView = adapter.getView(i, itemView, measureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();

            // Once an item reaches the cap, no later item can change the result, so measuring
            // stops.
            if (itemWidth >= maxAllowedWidth) {
                // We can't win and don't need another iteration.
                return maxAllowedWidth;
            } else if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }

    public abstract void addMenu(MenuModel menu);

    public abstract void setAnchorView(View anchor);

    public abstract void setForceShowIcon(boolean force);

    public abstract void setHorizontalOffset(int x);

    public abstract void setVerticalOffset(int y);

    public abstract void setDropDownGravity(int gravity);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

    public abstract void setModal(boolean modal);

    @Override
    public final void initForMenu(Context context, MenuModel menu) {
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        // List positions include any header views. The item is therefore fetched from the outer
        // adapter, which accounts for them, and only the menu is taken from the wrapped
        // MenuListAdapter.
        MenuListAdapter dataAdapter = adapter instanceof HeaderViewListAdapter ?
                (MenuListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter() : (MenuListAdapter) adapter;
        // Passes 4 when this popup is a CascadingPopup and 0 otherwise.
        dataAdapter.menu.performItemAction((MenuItem) adapter.getItem(position),
                this,
                 ((this instanceof CascadingPopup) ? 4 : 0));
    }

    @Override
    public final boolean onMenuSelected(MenuEntry s) {
        return false;
    }

    @Override
    public final boolean onSubMenuSelected(MenuEntry menu) {
        return false;
    }
}
