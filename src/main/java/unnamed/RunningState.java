/*
 * Five running states: run by the logged-in user, run by another user, unsupervised, paused, or
 * unavailable.
 */
package unnamed;

public enum RunningState {
	RUNNING_BY_LOGGED_USER,
	RUNNING_BY_OTHER_USER,
	RUNNING_UNSUPERVISED,
	PAUSED,
	UNAVAILABLE,
}
