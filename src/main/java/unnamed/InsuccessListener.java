package unnamed;

/**
 * Marks an activity whose container fragment InsuccessDialogFragment refreshes after a failure
 * message is closed (StoreMovementsActivity).
 */
public interface InsuccessListener {
}
