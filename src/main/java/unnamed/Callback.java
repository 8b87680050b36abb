/*
 * Single-method listener through which a CallbackResult is handed to the implementer.
 */
package unnamed;

public interface Callback {
    public void onResult(CallbackResult result);
}
