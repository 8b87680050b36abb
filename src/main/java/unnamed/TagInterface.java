/*
 * Marker extension of BaseCallback that adds no methods of its own.
 */
package unnamed;

public interface TagInterface extends BaseCallback {}
