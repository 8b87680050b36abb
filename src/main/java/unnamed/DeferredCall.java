/*
 * Runnable that, when run, casts the target's callback to Dispatcher and passes it the stored
 * event code and payload.
 */
package unnamed;

import java.io.Serializable;

public final class DeferredCall implements Runnable {
    public final Serializable payload;
    public final JsonMapper target;
    public final byte kind;
    
    public DeferredCall(JsonMapper target, int event, Serializable payload) {
        this.target = target;
        // Narrowing to byte keeps values from -128 to 127 as they are; 200 would become -56.
        this.kind = (byte) event;
        this.payload = payload;
    }
    
    @Override
    public final void run() {
        ((Dispatcher) target.callback).dispatch(kind, payload);
    }
}
