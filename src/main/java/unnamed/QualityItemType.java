package unnamed;

/**
 * Kinds of row in the quality controls list; the ordinal is the adapter's view type (0 record,
 * 1 group, 2 value, 3 divider).
 */
public enum QualityItemType {
    RECORD, GROUP, VALUE, DIVIDER
}
