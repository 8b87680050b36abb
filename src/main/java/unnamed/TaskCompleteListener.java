/*
 * Receives a finished CancelRequest through onResult.
 */
package unnamed;

public interface TaskCompleteListener {
	void onResult(CancelRequest task);
}
