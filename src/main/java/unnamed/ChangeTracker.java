package unnamed;

/**
 * A dialog told that the user changed or did something in it (an edit, a click, a cancel), so it
 * can refresh the session expiry or pass the change on to its screen.
 */
public interface ChangeTracker {
    void onChange();
}
