package unnamed;

/** Options a caller passes to the per-stage action menu (LavoriActivity.showSelection). */
public enum MenuOption {
    /** The menu leaves out starting an activity (another stage is current on the machine). */
    HIDE_START_ACTIVITY
}
