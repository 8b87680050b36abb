/*
 * Fixed set of three node kinds, compared by identity or ordinal.
 */
package unnamed;

public enum BomNodeType {
    BOM_CHILD, ARTICLE_STAGE_REQUIRED_QUANTITIES, ORPHAN;
}
