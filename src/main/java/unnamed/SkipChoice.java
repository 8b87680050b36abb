/*
 * Three choices for a skip prompt: cancel, skip, or skip anyway.
 */
package unnamed;

public enum SkipChoice {
	CANCEL,
	SKIP,
	SKIP_ANYWAY
}
