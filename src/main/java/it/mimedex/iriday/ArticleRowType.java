package it.mimedex.iriday;

/**
 * Kinds of row of the COMPONENTI tab; the ordinal is the adapter's view type.
 */
public enum ArticleRowType {
    PARENT, COMPONENT, DIVIDER, ORPHANS_HEADER
}
