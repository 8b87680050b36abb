/*
 * Enumerates three result values, OK, BAD_CONFIG and AUTH_ERROR, with no extra state.
 */
package unnamed;

public enum AuthResult {
    OK,
    BAD_CONFIG,
    AUTH_ERROR;

    AuthResult() {
    }
}
