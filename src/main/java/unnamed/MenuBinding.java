package unnamed;

/**
 * Keeps an item, its menu and a position together; all three fields are final.
 */
public final class MenuBinding {
    public final kn0 item;
    public final rm0 menu;
    public final int position;
    public MenuBinding(kn0 item, rm0 menu, int position) {
        this.item = item;
        this.menu = menu;
        this.position = position;
    }
}
