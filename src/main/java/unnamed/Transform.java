/*
 * Function taking a value and a ContinuationBase and returning an Object.
 */
package unnamed;

public interface Transform {
    Object apply(Object p, ContinuationBase c);
}
