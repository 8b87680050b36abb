/*
 * Posts each boolean state to the owner's Handler as message code 1 carrying the boxed boolean, to
 * be handled on that Handler's thread.
 */
package unnamed;

import android.os.Handler;

public final class HandlerBooleanDispatcher implements BooleanListener {
    public final MessageDispatcher owner;

    public HandlerBooleanDispatcher(MessageDispatcher dispatcher) {
        this.owner = dispatcher;
    }

    @Override
    public final void notifyState(boolean state) {
        Handler handler = this.owner.handler;
        handler.sendMessage(handler.obtainMessage(1, state));
    }
}
