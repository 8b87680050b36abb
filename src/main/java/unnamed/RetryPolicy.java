/*
 * Predicate that decides from a Throwable whether the failed work may be retried.
 */
package unnamed;

public interface RetryPolicy extends ExceptionPredicate {
    boolean isRetryable(Throwable cause);
}
