package unnamed;

/**
 * Outcome of a token request (TokenRequester.query): the status, and as payload the
 * Models$TokenTicket on success or the Models$TokenError the server sent on a refusal.
 */
public final class SettingsStore {
    public final QueryResult status;
    public final Object payload;

    public SettingsStore(QueryResult status, Object payload) {
        this.status = status;
        this.payload = payload;
    }
}
