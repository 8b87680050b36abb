/*
 * Runs one of several id-based actions chosen by kind, casting target to the type that kind
 * expects. Callers must pair each kind with a matching target, or the cast throws
 * ClassCastException when run.
 */
package unnamed;

import androidx.work.impl.foreground.SystemForegroundService;

public final class RunnableDispatch implements Runnable {
    public final int kind;
    public final Object target;
    public final int id;

    public RunnableDispatch(int runnableId, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.id = runnableId;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        int id = this.id;
        switch (kind) {
            case 0:
                // Kind 0 passes id to the holder's font callback as the failure code, and does
                // nothing when the holder has no callback.
                CallbackHolder holder = (CallbackHolder) target;
                FontCallback callback = (FontCallback) holder.callback;
                if (callback != null)
                    callback.onFontRetrievalFailed (id);
                return;
            case 1:
                IdRelay relay = (IdRelay) target;
                relay.delegate.handle (id);
                return;
            case 2:
                SystemForegroundService systemForegroundService = (SystemForegroundService) target;
                // Kind 2 cancels the notification whose id is this id.
                systemForegroundService.mNotificationManager.cancel (id);
                return;
            default:
                // Any other kind, including negative values, treats target as an IdHandler.
                IdHandler handler = (IdHandler) target;
                handler.handle (id);
                return;
        }
    }
}
