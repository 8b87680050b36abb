/*
 * Maps a lifecycle state to the transition event that crosses it. eventLeaving gives the downward
 * event out of a state (STARTED gives ON_STOP). eventEntering gives the upward event out of it
 * toward the next state (STARTED gives ON_RESUME). eventReaching gives the upward event that lands
 * on it (STARTED gives ON_START). Any state missing from a switch yields null, for example RESUMED
 * in eventEntering, so callers must handle null.
 */
package unnamed;

public final class LifecycleStateEvents {
    public static StateTransitionEvent eventLeaving(StateLevel state) {
        switch (state) {
            case CREATED:
                return StateTransitionEvent.ON_DESTROY;
            case STARTED:
                return StateTransitionEvent.ON_STOP;
            case RESUMED:
                return StateTransitionEvent.ON_PAUSE;
            default:
                return null;
        }
    }

    public static StateTransitionEvent eventEntering(StateLevel state) {
        switch (state) {
            case CREATED:
                return StateTransitionEvent.ON_START;
            case STARTED:
                return StateTransitionEvent.ON_RESUME;
            case INITIALIZED:
                return StateTransitionEvent.ON_CREATE;
            default:
                return null;
        }
    }

    public static StateTransitionEvent eventReaching(StateLevel state) {
        switch (state) {
            case CREATED:
                return StateTransitionEvent.ON_CREATE;
            case STARTED:
                return StateTransitionEvent.ON_START;
            case RESUMED:
                return StateTransitionEvent.ON_RESUME;
            default:
                return null;
        }
    }
}
