/*
 * Five task states. isOngoingOrSucceeded returns false only for NOT_EXECUTED and CANCELLED, and
 * true for ONGOING, EXECUTED and FINALIZED.
 */
package unnamed;

public enum TaskState {
    NOT_EXECUTED,
    ONGOING,
    EXECUTED,
    FINALIZED,
    CANCELLED;

    public boolean isOngoingOrSucceeded() {
        switch(this) {
            case NOT_EXECUTED:
            case CANCELLED:
                return false;
            default:
                return true;
        }
    }

}//TaskState
