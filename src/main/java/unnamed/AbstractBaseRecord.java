/*
 * Abstract subclass of JobHolder that adds no members of its own.
 */
package unnamed;

public abstract class AbstractBaseRecord extends JobHolder {}
