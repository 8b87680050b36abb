package unnamed;

/**
 * A restart asked for while the activity was not resumed: replayed in onPostResume. value is the
 * logged user id, null for logout.
 */
public final class PendingRequest {
    public boolean pending;
    public Integer value;
}
