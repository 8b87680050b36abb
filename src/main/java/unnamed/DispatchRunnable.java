/*
 * Holds a target, a message code and an object so that run can pass them later to the target
 * handler's dispatch.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {

    public final DispatchTarget target;
    public final int what;
    public final Object obj;

    public DispatchRunnable(DispatchTarget target, int what, Object obj) {
        this.target = target;
        this.what = what;
        this.obj = obj;
    }

    @Override
    public final void run() {
        ((MessageHandler) target.handler).dispatch(what, obj);
    }
}
