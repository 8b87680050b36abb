/*
 * Callback receiving the observed value and its new boolean state.
 */
package unnamed;

public interface StateChangeListener {
    void onStateChanged(ObservedValue host, boolean newState);
}
