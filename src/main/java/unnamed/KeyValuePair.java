/*
 * Immutable pair of strings; the key is required, the value may be null.
 */
package unnamed;

public final class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        // Throws NullPointerException for a null key before any field is assigned.
        key.getClass();
        this.key = key;
        this.value = value;
    }
}
