/*
 * Listener that receives a Result together with its state transition event.
 */
package unnamed;

public interface ResultCallback2 extends BaseListener {
    void onResult(Result result, StateTransitionEvent event);
}
