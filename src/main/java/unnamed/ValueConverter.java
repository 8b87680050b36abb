/*
 * Converts a value, either directly or with a supplied continuation.
 */
package unnamed;

public interface ValueConverter {
	Object transform(Object value);
	
	Object transformWith(BaseContinuation baseContinuation, Object valueOrTransformer);
}
