/*
 * Enum with a single constant, ATTRIBUTE_CHECKBOX, and no fields or methods.
 */
package unnamed;

public enum ViewAttributeKind {
    ATTRIBUTE_CHECKBOX
}
