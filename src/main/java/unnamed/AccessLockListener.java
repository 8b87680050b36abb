package unnamed;

/**
 * Host of AccessLockFragment: checks the typed kiosk password and hears when the lock closes.
 */
public interface AccessLockListener {
    /** True when the password opens the lock (the dialog then closes). */
    boolean onPasswordEntered(String key);

    void onAccessLockDismissed();
}
