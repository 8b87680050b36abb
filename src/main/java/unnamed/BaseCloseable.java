/*
 * Empty abstract base for ResourceCloseable implementations; it declares nothing of its own.
 */
package unnamed;

public abstract class BaseCloseable implements ResourceCloseable {


}
