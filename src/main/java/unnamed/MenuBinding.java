/*
 * Holds a MenuPopupWindow, a MenuBuilder and an int position in final fields set once by the
 * constructor.
 */
package unnamed;

public final class MenuBinding {
    public final androidx.appcompat.widget.MenuPopupWindow item;
    public final androidx.appcompat.view.menu.MenuBuilder menu;
    public final int position;
    public MenuBinding(androidx.appcompat.widget.MenuPopupWindow item, androidx.appcompat.view.menu.MenuBuilder menu, int position) {
        this.item = item;
        this.menu = menu;
        this.position = position;
    }
}
