package unnamed;

import java.util.ArrayList;

/**
 * The source of the search dialog (DialogLauncher): onSearch runs off the UI thread for the typed
 * text, its result is kept in items for the result rows, and onSelected gets the picked row.
 */
public abstract class SearchProviderBase {
    public ArrayList items = new ArrayList();

    public abstract ArrayList onSearch(String text);

    public abstract void onSelected(Object item);
}
