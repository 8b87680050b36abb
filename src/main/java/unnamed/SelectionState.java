/*
 * Adds a selected index to ArticleImageInfo, starting at -1.
 */
package unnamed;

public final class SelectionState extends ArticleImageInfo {
	public Integer selectedIndex = -1;
}
