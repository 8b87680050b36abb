package unnamed;

/**
 * A dialog told that the user did something in it (typed, scrolled, picked a row), so it restarts
 * its inactivity timeout and refreshes what depends on the input.
 */
public interface RefreshListener {
    void refresh();
}
