/*
 * Two backoff kinds, exponential and linear, carrying no data or behavior.
 */
package unnamed;

public enum BackoffPolicy {

  EXPONENTIAL,

  LINEAR

}
