/*
 * Three fixed node kinds; their declaration order gives ordinals 0 to 2.
 */
package unnamed;

public enum NodeKind {
    BOM_CHILD,
    ARTICLE_STAGE_REQUIRED_QUANTITIES,
    ORPHAN;
}
