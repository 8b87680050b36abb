/*
 * Runs a wrapped Runnable and reports the outcome to the CallbackFuture in callbackHolder.target,
 * in a way chosen by kind. Kind 0 reports a failure and rethrows it, kind 1 reports it and
 * swallows it, and any other kind reports success with null or the failure.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {

    public final byte kind;
    public final CallbackHolder callbackHolder;
    public final Runnable runnable;

    public CallbackRunnable(Runnable runnable, CallbackHolder callback, byte kind) {
        this.kind = kind;
        this.callbackHolder = callback;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        switch(kind) {
            case 0: {
                try {
                    runnable.run();
                } catch (Exception f) {
                    ((CallbackFuture) callbackHolder.target).onFailure(f);
                    // The failure reaches the future first and then still propagates to whoever
                    // runs this.
                    throw f;
                }
                break;
            }
            case 1: {
                try {
                    runnable.run();
                } catch (Exception f) {
                    ((CallbackFuture) callbackHolder.target).onFailure(f);
                }
                break;
            }
            default: {
                // The target is cast before the runnable runs, so a target of the wrong type fails
                // without running it.
                final AbstractCallbackFuture callback = (CallbackFuture) callbackHolder.target;
                try {
                    runnable.run();
                    // onSuccess is inside the try, so an exception it throws is also passed to
                    // onFailure.
                    callback.onSuccess(null);
                } catch (Exception f) {
                    callback.onFailure(f);
                }
            }
        }
    }

}
