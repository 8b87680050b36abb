package unnamed;

import android.view.View;

/** Library part of the mixed class ClickHandler (AppCompat Toolbar's collapse of its expanded action view), moved out of the build: ClickHandler case 0 now calls Toolbar.collapseActionView(). */
final class ClickHandlerLibrary {
  public Object target;

  public final void onClick(View view)
      {
        Toolbar toolbar = (Toolbar) this.target;
        ExpandedState expanded = toolbar.N;
        CollapsibleItem item;
        // Nothing is collapsed when no item is expanded.
        if (expanded == null)
        {
          item = null;
        }
        else
        {
          item = expanded.item;
        }
        if (item != null)
        {
          item.collapseActionView();
        }
        return;
      }
}
