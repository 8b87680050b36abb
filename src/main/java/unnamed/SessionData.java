package unnamed;

/**
 * What a screen's session fragment has loaded for its user; cleared when the session ends.
 */
public final class SessionData {
    public boolean loaded;
    public Object data;
}
