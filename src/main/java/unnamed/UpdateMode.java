/*
 * Enumerates three write modes: insert, full update and partial update.
 */
package unnamed;

public enum UpdateMode {
	INSERT,
	FULL_UPDATE,
	PARTIAL_UPDATE;
}
