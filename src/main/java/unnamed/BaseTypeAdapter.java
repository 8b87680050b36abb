/*
 * Abstract base that adds nothing to CctLogger; subclasses inherit its behavior unchanged.
 */
package unnamed;

public abstract class BaseTypeAdapter extends CctLogger {

}
