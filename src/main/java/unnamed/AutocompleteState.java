package unnamed;

/**
 * State of one autocomplete field's list: the field's search type and its latest lookup.
 */
public final class AutocompleteState {
    public final RequestType type;
    public ListState result = new ListState(ScanState.UNDER_THRESHOLD);

    public AutocompleteState(RequestType type) {
        this.type = type;
    }
}
