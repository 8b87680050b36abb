/*
 * Passes each boolean state to the owner's Handler as message what 1, with the Boolean as obj. The
 * message is handled later on that handler's looper thread.
 */
package unnamed;

import android.os.Handler;

public final class HandlerStateForwarder implements StateListener {
    public final StateHandlerHost owner;

    public HandlerStateForwarder(StateHandlerHost host) {
        this.owner = host;
    }

    @Override
    public final void sendState(boolean z) {
        Boolean valueOf = Boolean.valueOf(z);
        StateHandlerHost handlerState = this.owner;
        Handler handler = handlerState.handler;
        handler.sendMessage(handler.obtainMessage(1, valueOf));
    }
}
