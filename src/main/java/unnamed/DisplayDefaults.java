package unnamed;

/**
 * The text shown for a ticket field that has no value.
 */
public final class DisplayDefaults {
    public static final String EMPTY = "";
}
