package unnamed;

/**
 * Listener for receiving boolean values.
 */
@FunctionalInterface
public interface BooleanListener {
    /**
     * Receives a boolean value.
     *
     * @param newValue the boolean value received
     */
    void onValueChanged(boolean newValue);
}
