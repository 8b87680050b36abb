/*
 * Empty final implementation of Placeholder that adds no members or behaviour.
 */
package unnamed;

public final class PlaceholderImpl implements Placeholder {
}
