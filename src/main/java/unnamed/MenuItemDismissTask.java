/*
 * A Runnable that closes the held popup menu, if one is given, and then performs the action of the
 * entry when it is enabled and has a submenu. The host's popup must be a SubMenuPopup. Its
 * closingMenu flag is true only for the duration of the close(false) call, so code run during that
 * close can read it.
 */
package unnamed;

public final class MenuItemDismissTask implements Runnable
{
    public final PreferenceChangeListener         menuHost;
    public final PopupMenuInfo menuItemHolder;
    public final MenuModel         menuPresenter;
    public final MenuEntry                               menuItem;

    public MenuItemDismissTask( PreferenceChangeListener menuHost, PopupMenuInfo menuItemHolder,
            MenuEntry menuItem, MenuModel menuPresenter )
    {
        this.menuHost = menuHost;
        this.menuItemHolder = menuItemHolder;
        this.menuItem = menuItem;
        this.menuPresenter = menuPresenter;
    }

    @Override
    public final void run()
    {
        final SubMenuPopup menuHost = ( (SubMenuPopup) this.menuHost.popup );
        if ( menuItemHolder != null )
        {
            menuHost.closingMenu = true;
            menuItemHolder.menu.close( false );
            menuHost.closingMenu = false;
        }
        if (menuItem.isEnabled() && menuItem.hasSubMenu())
    	{
    		menuPresenter.performAction(menuItem, null,
    				4);
    	}
    }
}
